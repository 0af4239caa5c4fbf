package com.garrator.hermes.export;

/**
 * Appends an element's script to a shared buffer, with names literal or resolved.
 */
public interface ScriptWriter
{
    public void writeLiteral(StringBuffer out);

    public void writeResolved(StringBuffer out);
}
