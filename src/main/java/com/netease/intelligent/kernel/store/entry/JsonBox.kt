/*
 * Empty abstract base class with no members.
 */
package com.netease.intelligent.kernel.store.entry

abstract class JsonBox
