/*
 * Abstract base whose companion object is parameterized by this class.
 */
package app.core

import V2.a_2
import V2.j_2
import q3.Z0_2

/**
 * Only subclasses can construct it, passing null to the superclass constructor.
 */
abstract class BaseCompanionHolder protected constructor() : a_2(null), Z0_2 {

    companion object Companion : j_2.c_2<BaseCompanionHolder>
}
