package com.garrator.hermes.rules;

/** Enum type for describing the axis for the display size of a media that will follow the group path.
  */
enum SizeMode
{
    /**
     * Picks the view axis the duration is divided by.
     */
    SIZE_WIDTH, SIZE_HEIGHT
}
