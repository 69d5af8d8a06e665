package com.netease.intelligent.kernel.guide
