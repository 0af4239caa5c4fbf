/*
 * Single-method contract: an implementer returns its own XML text from toXml.
 */
package com.garrator.hermes;

/**
 * Contract for objects that write themselves out as XML through toXml.
 */
public interface XmlSerializable {
   public String toXml();
}
