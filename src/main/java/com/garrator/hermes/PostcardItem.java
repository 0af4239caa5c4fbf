/*
 * Immutable row value: every field is final and set once in the constructor. toString gives only
 * the name, so a list that shows items through toString displays the name alone, while getKey
 * returns the key.
 */
package com.garrator.hermes;

/**
 * One row of the postcard picker. Premade rows carry their pack's product id as the key and say
 * whether the pack is locked and whether the card needs registration; saved rows carry no flags.
 */
final class PostcardItem {
   final String name;
   final String key;
   final boolean premade;
   final boolean premadeNeedsRegistration;
   final boolean saved;
   final boolean savedNeedsRegistration;

   PostcardItem(String name, String key, boolean premade, boolean premadeNeedsRegistration,
         boolean saved, boolean savedNeedsRegistration) {
      this.name = name;
      this.key = key;
      this.premade = premade;
      this.premadeNeedsRegistration = premadeNeedsRegistration;
      this.saved = saved;
      this.savedNeedsRegistration = savedNeedsRegistration;
   }

   /**
    * Returns the key exactly as the constructor received it, null included.
    */
   final String getKey() {
      return key;
   }

   @Override
   public final String toString() {
      return name;
   }
}
