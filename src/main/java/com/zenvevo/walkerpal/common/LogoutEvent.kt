package com.zenvevo.walkerpal.common

class LogoutEvent
