/*
 * Empty KernelUserApi implementation that KernelLife registers; it adds no members of its own.
 */
package com.netease.intelligent.kernel.api

import com.netease.intelligent.components.kernel.KernelUserApi

class KernelUserApiImpl : KernelUserApi
