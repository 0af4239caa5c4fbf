package com.garrator.hermes.rules;

/** Enum type for describing the axis on which to base a scale change to match the view's units.
  */
enum MatchMode
{
    /**
     * Picks which view axis spans 100 units in ViewFitter.
     */
    MATCH_WIDTH, MATCH_HEIGHT
}
