/*
 * Exception type with no message, cause or added fields.
 */
package com.netease.intelligent.base.model

class NotLoginException : Exception()
