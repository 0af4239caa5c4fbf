/*
 * An empty final class; it declares no members.
 */
package com.garrator.hermes;

public final class HermesConstants {
}
