package com.garrator.hermes.rules;

import com.garrator.hermes.element.Timeline;

import java.util.List;

/** A Rule represents control of a single image or movie. Rule objects know how to write themselves
  * into script files.
  */
public interface Rule
{
    /** Add any needed declarations of resources to the internal structures. */
    void registerResources(ScriptWriter scriptFile);

    /** Write the part of a set up block that is specific to this rule.  This includes any
      * configuration calls and any rule settings.
      * @param sb The buffer to which the set up script commands should be added.
      * @param scriptFile The object representing the file being written.
      */
    void writeSetup(StringBuffer sb, ScriptWriter scriptFile);

    /** Write the actions that should be triggered if this rule is active at the time of the
      * transition.
      * @param sb The buffer to which the transition script commands should be added.
      * @param time The time at which the transition is occurring.
      * @param scriptFile The object representing the file being written.
      */
    void writeKeyframe(StringBuffer sb, Double time, ScriptWriter scriptFile);

    /** Whether this rule writes keyframe actions.
      * @return true if the rule should be considered active, false if not.
      */
    boolean isActive();

    /** Determine if the given time matches one of the endpoints of this rule.
      * @param time The keyframe time for which the test will apply.
      * @return true if the rule should be considered to end at this point, false if not.
      */
    boolean isEndpoint(Double time);

    /** Write the part of the transition script that initializes the rule, even before the first
      * user-controlled keyframe.
      * @param sb The buffer to which the script commands will be written.
      * @param scriptFile The object representing the file being written.
      */
    void writeStart(StringBuffer sb, ScriptWriter scriptFile);

    /** Write the part of the transition that modifies the motion of the elements over time.
      * @param sb The buffer to which the script commands will be written.
      * @param time The current time represented by the start point of the transition.
      * @param scriptFile The object representing the file being written.
      */
    void writeTransition(StringBuffer sb, Double time, ScriptWriter scriptFile);

    /** Write the part of the transition script that ends the rule, after the final user-controlled
      * keyframe.
      * @param sb The buffer to which the script commands will be written.
      * @param scriptFile The object representing the file being written.
      */
    void writeEnd(StringBuffer sb, ScriptWriter scriptFile);

    /** Return the times to be used for writing transitions. */
    double[] getStops();

    /** Get the ID for this Rule's target. */
    List getTargets();

    /** Get whether this rule will make relative transitions. */
    boolean isRelative();

    /** Get the path element stored in this rule. */
    Timeline getPath();
}
