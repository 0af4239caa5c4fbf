/*
 * Turns a rule's interpolated timeline into script actions that animate one target between
 * successive key-frame stops. Each writeTransition call starts at a key-frame time and finds the
 * next stop. For relative rules it appends config-rule lines for per-step scale, spin and move
 * changes at a 0.035 period, plus fixed offsets for the starting scale, angle and position. It
 * then writes a rule-reset and the rule-on lines that attach those rules to the target. Rule ids
 * and the target id come from the ScriptWriter on first use and are kept in fields for later
 * calls, until the last stop clears the target; getTargets exposes that id as a cached one-element
 * list.
 */
package com.garrator.hermes.rules;

import android.graphics.PointF;

import com.garrator.hermes.element.Timeline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Convenience base class for implementors of the Rule interface that only differ in
 * algorithms.
 */
public abstract class BaseRule implements Rule {
    /** Whether the rule writes relative transitions; set at construction. */
    protected boolean relative = true;
    /** The timeline made from all the key frames. */
    protected Timeline path = null;
    /** The key frame times used by this rule. */
    protected double[] stops = null;

    /** The name of the target that this rule controls. */
    protected String targetName = null;

    /** The list of targets is created as needed by getTargets() */
    protected List targetList = null;
    /** The identifiers of the rules written for the types of motions. */
    protected String spinRule = null;
    /**
     * Each rule id below is fetched from scriptFile.nextRuleId() the first time writeTransition
     * needs it and reused in every later call, so one rule object keeps the same ids across all
     * its transitions; this one holds the per-step spin rule.
     */
    protected String spinStartRule = null;
    protected String scaleRule = null;
    /**
     * Written together with scaleUpRule whenever the scale changes between stops, and turned on
     * just before it.
     */
    protected String scaleDownRule = null;
    protected String scaleUpRule = null;
    protected String moveRule = null;
    /**
     * Written with moveForwardRule using the same step sizes in the opposite directions, and
     * turned on just before it.
     */
    protected String moveBackRule = null;
    protected String moveForwardRule = null;

    /** Once-only output flag. */
    protected boolean mediaWritten = false;

    /** Create a new rule that implements features common among rules.  Protected constructor
     * to allow only descendant classes to use it.
     * @param localFlag Whether the rule writes relative transitions.
     * @param aPath An interpolated timeline made from the rule's key frames.
     * @param timeStops The key frame times of the rule.
     */
    protected BaseRule(boolean localFlag, Timeline aPath, double[] timeStops) {
        // The stops array is stored as given, so getStops hands back the caller's own array.
        relative = localFlag;
        path = aPath;
        stops = timeStops;
    }

    /**
     * Write the commands that describe animations of objects controlled by this rule within a transition between key frames.
     * @param sb The buffer to which the transition script commands should be added.
     * @param from The time index of the beginning of the transition.
     * @param scriptFile The object representing the file being written.
     */
    @Override
    public final void writeTransition(StringBuffer sb, Double from, ScriptWriter scriptFile) {
        Double to;
        // The path must be set here. The start time counts as a key frame only if it lies within
        // 0.00001 of one of the timeline's own times, so a time between frames writes nothing.
        double[] times = path.getTimes();
        boolean keyFrame = false;
        if (times != null) {
            for (double t : times) {
                if (Math.abs(t - from.doubleValue()) < 0.00001d) {
                    keyFrame = true;
                    break;
                }
            }
        }
        if (!keyFrame || stops == null || stops.length == 0) {
            return;
        }
        // An exact match with the final stop ends this rule's run. Clearing targetName and the
        // cached targetList makes the next transition ask scriptFile for a new target id, and
        // getTargets returns null until then.
        if (stops[stops.length - 1] == from.doubleValue()) {
            targetName = null;
            targetList = null;
            return;
        }

        boolean hasRule = false;
        // flags for the per-step rules and the fixed offset rules written in this call
        boolean hasSpinSteps = false;
        boolean hasScaleSteps = false;
        boolean hasScaleOffset = false;
        boolean hasSpinOffset = false;
        boolean hasMoveSteps = false;
        boolean hasMoveOffset = false;
        // The target id is assigned once per run of stops and shared by every rule-reset and
        // rule-on line written below.
        if (targetName == null) {
            targetName = scriptFile.nextTargetId();
        }
        // Unlike the key-frame test above, these stop comparisons are exact; firstStop only
        // suppresses the rule-reset near the end.
        boolean firstStop = (stops != null && stops[0] == from.doubleValue());
        // An exact match gives the stop's own index, so with stops {0, 1, 2} and from 1 the next
        // stop is 2. Without an exact match, atIndex becomes one less than the index of the last
        // stop greater than from.
        int atIndex = -1;
        if (stops != null) {
            for (int i = 0; i < stops.length; ++i) {
                if (stops[i] == from.doubleValue()) {
                    atIndex = i;
                    break;
                } else if (stops[i] > from) {
                    atIndex = i - 1;
                }
            }
        }
        // At the last index to stays null, which skips every per-step rule and leaves only the
        // fixed offsets.
        if (stops == null || stops.length <= (atIndex + 1)) {
            to = null;
        } else {
            to = Double.valueOf(stops[atIndex + 1]);
        }

        double spinFrom;
        double scaleTo;
        PointF pointTo;
        // Non-relative rules set no flags, so for them the whole method appends nothing and only
        // reserves a target id.
        if (relative) {
            double scaleFrom = path.getScaleAtTime(from.doubleValue());
            if (to != null) {
                scaleTo = path.getScaleAtTime(to.doubleValue());
                // repeat counts 0.035-long steps between the stops, and the up rule spreads the
                // fractional change over repeat + 1. For example, scale 1 to 2 over 0.35 gives
                // repeat of about 10, percent 2 and frac 1/11, written as O-up-percent of about
                // 9.09 with O-repeat set to the truncated repeat.
                if (Math.abs(scaleTo - scaleFrom) > 0.001d) {
                    double repeat = (to - from) / 0.035d;
                    double percent = scaleTo / scaleFrom;
                    double frac;
                    sb.append("    <action M-function=config-rule ");
                    sb.append(" M-graphics=scale-target-rule M-rule=");
                    if (scaleUpRule == null) {
                        scaleUpRule = scriptFile.nextRuleId();
                    }
                    sb.append(scaleUpRule);
                    if (percent >= 1.0d) {
                        frac = (percent - 1.0d) / (1.0d + repeat);
                        sb.append(" O-up-percent=");
                        sb.append(frac * 100.0d);
                    } else {
                        frac = (1.0d - percent) / (1.0d + repeat);
                        sb.append(" O-down-percent=");
                        sb.append(frac * 100.0d);
                    }
                    hasRule = true;
                    hasScaleSteps = true;
                    sb.append(" O-repeat=" + ((int)repeat));
                    sb.append(" O-period=0.035");
                    sb.append(" />\n");
                    // The companion rule has no repeat or period and is derived from frac again.
                    // With frac 1/11 it writes O-up-percent of (1 - 1/11) / 11 * 100, about 8.26.
                    sb.append("    <action M-function=config-rule ");
                    sb.append(" M-graphics=scale-target-rule M-rule=");
                    if (scaleDownRule == null) {
                        scaleDownRule = scriptFile.nextRuleId();
                    }
                    sb.append(scaleDownRule);
                    if (frac >= 1.0d) {
                        sb.append(" O-down-percent=");
                        sb.append((frac - 1.0d) / (repeat +1.0d) * 100.0d);
                    } else {
                        sb.append(" O-up-percent=");
                        sb.append((1.d - frac) / (repeat + 1.0d) * 100.0d);
                    }
                    sb.append(" />\n");
                }
            }
            // The fixed scale rule states the scale at from as its difference from 1, so 1.5
            // writes O-up-percent=50 and 0.8 writes O-down-percent of about 20.
            if (Math.abs(scaleFrom - 1.0d) > 0.001d) {
                hasRule = true;
                hasScaleOffset = true;
                sb.append("    <action M-function=config-rule ");
                sb.append(" M-graphics=scale-target-rule M-rule=");
                if (scaleRule == null) {
                    scaleRule = scriptFile.nextRuleId();
                }
                sb.append(scaleRule);
                if (scaleFrom > 1.0d) {
                    sb.append(" O-up-percent=");
                    sb.append((scaleFrom - 1.0d) * 100.0d);
                } else {
                    sb.append(" O-down-percent=");
                    sb.append((1.0d - scaleFrom) * 100.0d);
                }
                sb.append(" />\n");
            }
        }
        if (relative) {
            spinFrom = path.getAngleAtTime(from.doubleValue());
            double spinOffset = 0.0d;
            // Unlike scale, a spin step rule is written whenever a next stop exists, even for zero
            // change. The orbit direction follows the sign of spinFrom rather than the sign of the
            // step.
            if (to != null) {
                double spinTo = path.getAngleAtTime(to.doubleValue());
                double repeat = (to - from) / 0.035d;
                // spinFrom 10 and spinTo 32 with repeat 10 give a step of 2, written cw, and a
                // spinOffset of -2.
                double percent = (spinTo - spinFrom) / (1.0d + repeat);
                spinOffset = 0.0d - percent;
                hasRule = true;
                hasSpinSteps = true;
                sb.append("    <action M-function=config-rule ");
                sb.append(" M-graphics=spin-target-rule M-rule=");
                if (spinStartRule == null) {
                    spinStartRule = scriptFile.nextRuleId();
                }
                sb.append(spinStartRule);
                sb.append(" O-percent=");
                if (spinFrom >= 0.0d) {
                    sb.append(percent);
                    sb.append(" O-orbit=cw");
                } else {
                    sb.append(-percent);
                    sb.append(" O-orbit=ccw");
                }
                sb.append(" O-repeat=" + ((int)repeat));
                sb.append(" O-period=0.035 />\n");
            }
            // The fixed spin rule starts one step behind the start angle, so the example above
            // leaves 8. Values are reduced modulo 100, and the sign is carried by the orbit
            // direction.
            spinFrom += spinOffset;
            if (Math.abs(spinFrom) > 0.001d) {
                hasRule = true;
                hasSpinOffset = true;
                sb.append("    <action M-function=config-rule ");
                sb.append(" M-graphics=spin-target-rule M-rule=");
                if (spinRule == null) {
                    spinRule = scriptFile.nextRuleId();
                }
                sb.append(spinRule);
                sb.append(" O-percent=");
                if (spinFrom >= 0.0d) {
                    sb.append(spinFrom % 100.0d);
                    sb.append(" O-orbit=cw");
                } else {
                    sb.append((-spinFrom) % 100.0d);
                    sb.append(" O-orbit=ccw");
                }
                sb.append(" O-repeat=0 O-period=1 />\n");
            }
        }

        // The position at from is computed for every rule but is only used by relative ones.
        PointF pointFrom = path.getPointAtTime(from.doubleValue());
        if (relative) {
            if (to != null) {
                pointTo = path.getPointAtTime(to.doubleValue());
                // n is the truncated step count; each step covers the distance divided by n, and
                // the forward rule repeats n + 1 times. From (0,0) to (20,-10) with n 10 this
                // gives right 2 and down 1 with repeat 11, and the back rule writes left 2 and up
                // 1.
                int n = (int)((to - from) / 0.035d);
                double xIncr = (double)(pointTo.x - pointFrom.x) / n;
                double yIncr = (double)(pointTo.y - pointFrom.y) / n;
                // Move step rules are written only when either per-step increment exceeds 0.001,
                // so a still target between stops gets only the fixed offset.
                if (Math.abs(xIncr) > 0.001d || Math.abs(yIncr) > 0.001d) {
                    hasMoveSteps = true;
                    sb.append("    <action M-function=config-rule ");
                    sb.append(" M-graphics=move-target-rule M-rule=");
                    if (moveForwardRule == null) {
                        moveForwardRule = scriptFile.nextRuleId();
                    }
                    sb.append(moveForwardRule);
                    if (xIncr >= 0.0d) {
                        sb.append(" O-right-percent=");
                        sb.append(xIncr);
                    } else {
                        sb.append(" O-left-percent=");
                        sb.append(-xIncr);
                    }
                    if (yIncr >= 0.0d) {
                        sb.append(" O-up-percent=");
                        sb.append(yIncr);
                    } else {
                        sb.append(" O-down-percent=");
                        sb.append(-yIncr);
                    }
                    sb.append(" O-repeat=" + ((int)(n + 1.0)));
                    sb.append(" O-period=0.035");
                    sb.append(" O-aspect-ratio=1:1 />\n");
                    sb.append("    <action M-function=config-rule ");
                    sb.append(" M-graphics=move-target-rule M-rule=");
                    if (moveBackRule == null) {
                        moveBackRule = scriptFile.nextRuleId();
                    }
                    sb.append(moveBackRule);
                    if (xIncr < 0.0d) {
                        sb.append(" O-right-percent=");
                        sb.append(-xIncr);
                    } else {
                        sb.append(" O-left-percent=");
                        sb.append(xIncr);
                    }
                    if (yIncr < 0.0d) {
                        sb.append(" O-up-percent=");
                        sb.append(-yIncr);
                    } else {
                        sb.append(" O-down-percent=");
                        sb.append(yIncr);
                    }
                    sb.append(" O-aspect-ratio=1:1 />\n");
                }
            }
            // Every relative call writes the absolute starting position as the fixed move rule.
            // This means hasRule is always true for relative rules.
            hasRule = true;
            hasMoveOffset = true;
            sb.append("    <action M-function=config-rule ");
            sb.append(" M-graphics=move-target-rule M-rule=");
            if (moveRule == null) {
                moveRule = scriptFile.nextRuleId();
            }
            sb.append(moveRule);
            if (pointFrom.x >= 0.0f) {
                sb.append(" O-right-percent=");
                sb.append(pointFrom.x);
            } else {
                sb.append(" O-left-percent=");
                sb.append(-pointFrom.x);
            }
            if (pointFrom.y >= 0.0f) {
                sb.append(" O-up-percent=");
                sb.append(pointFrom.y);
            } else {
                sb.append(" O-down-percent=");
                sb.append(-pointFrom.y);
            }
            sb.append(" O-aspect-ratio=1:1 />\n");
        }
        // The target's earlier rules are reset before the new set is turned on, except at the
        // first stop.
        if (!firstStop && hasRule) {
            sb.append("    <action M-function=rule-reset ");
            sb.append(" M-target=");
            sb.append(targetName);
            sb.append(" />\n");
        }
        // Rules are switched on in a fixed order: move offset, move back then forward, scale
        // offset, scale down then up, spin offset, then spin step. Each guard needs its flag from
        // this call, so ids kept from earlier transitions are not turned on again when their
        // motion is absent now.
        if (moveRule != null && hasMoveOffset) {
            sb.append("    <action M-function=rule-on ");
            sb.append(" M-target=");
            sb.append(targetName);
            sb.append("  M-rule=");
            sb.append(moveRule);
            sb.append(" />\n");
        }
        // This block is guarded by the forward id but writes the back id first; both ids are
        // assigned together whenever hasMoveSteps is set.
        if (moveForwardRule != null && hasMoveSteps) {
            sb.append("    <action M-function=rule-on ");
            sb.append(" M-target=");
            sb.append(targetName);
            sb.append("  M-rule=");
            sb.append(moveBackRule);
            sb.append(" />\n");
            sb.append("    <action M-function=rule-on ");
            sb.append(" M-target=");
            sb.append(targetName);
            sb.append("  M-rule=");
            sb.append(moveForwardRule);
            sb.append(" />\n");
        }
        if (scaleRule != null && hasScaleOffset) {
            sb.append("    <action M-function=rule-on ");
            sb.append(" M-target=");
            sb.append(targetName);
            sb.append("  M-rule=");
            sb.append(scaleRule);
            sb.append(" />\n");
        }
        // scaleDownRule is turned on before scaleUpRule; both are assigned whenever hasScaleSteps
        // is set.
        if (scaleUpRule != null && hasScaleSteps) {
            sb.append("    <action M-function=rule-on ");
            sb.append(" M-target=");
            sb.append(targetName);
            sb.append("  M-rule=");
            sb.append(scaleDownRule);
            sb.append(" />\n");
            sb.append("    <action M-function=rule-on ");
            sb.append(" M-target=");
            sb.append(targetName);
            sb.append("  M-rule=");
            sb.append(scaleUpRule);
            sb.append(" />\n");
        }
        if (spinRule != null && hasSpinOffset) {
            sb.append("    <action M-function=rule-on ");
            sb.append(" M-target=");
            sb.append(targetName);
            sb.append("  M-rule=");
            sb.append(spinRule);
            sb.append(" />\n");
        }
        if (spinStartRule != null && hasSpinSteps) {
            sb.append("    <action M-function=rule-on ");
            sb.append(" M-target=");
            sb.append(targetName);
            sb.append("  M-rule=");
            sb.append(spinStartRule);
            sb.append(" />\n");
        }
    }

    /**
     * Does the rule write relative transitions (scale, spin and move rules)?
     * @return the flag given at construction.
     */
    @Override
    public final boolean isRelative() {
        // Holds the flag given at construction, which decides whether writeTransition writes
        // anything at all.
        return relative;
    }

    /**
     * Get the interpolated path created by the rule.
     * @return The path made by interpolating rule key frames.
     */
    @Override
    public final Timeline getPath() {
        return path;
    }

    /** Get the set of key frame times used in this rule.
     * @return The array of times given at construction.
     */
    @Override
    public final double[] getStops() {
        // Returns the constructor's array itself, not a copy.
        return stops;
    }

    /**
     * Get the targets that this rule controls.
     * @return An unmodifiable list holding the target name, or null if no target name has been assigned.
     */
    @Override
    public final List getTargets() {
        // The one-element list is built once from targetName and cached in targetList. The final
        // stop in writeTransition clears both, so a later call rebuilds the list with the next
        // target id.
        List result;
        if (targetList != null) {
            result = targetList;
        } else {
            if (targetName == null) {
                result = null;
            } else {
                ArrayList targets = new ArrayList();
                targets.add(targetName);
                targetList = Collections.unmodifiableList(targets);
                result = targetList;
            }
        }
        return result;
    }
}
