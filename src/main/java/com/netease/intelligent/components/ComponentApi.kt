/*
 * Empty marker interface that the API interfaces here extend.
 */
package com.netease.intelligent.components

interface ComponentApi
