/*
 * Declares a class with no fields or methods, so instances carry no data.
 */
package com.netease.intelligent.base.model

class RestoreFactoryEvent
