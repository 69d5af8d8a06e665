/*
 * Abstract base whose subclasses each return a name and a life string.
 */
package com.netease.intelligent.components

abstract class Component {

    abstract fun name(): String

    abstract fun life(): String

}
