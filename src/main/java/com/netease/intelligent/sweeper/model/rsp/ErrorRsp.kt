/*
 * Empty open base class; TrapMapRsp extends it as a response type.
 */
package com.netease.intelligent.sweeper.model.rsp

open class ErrorRsp {
}
