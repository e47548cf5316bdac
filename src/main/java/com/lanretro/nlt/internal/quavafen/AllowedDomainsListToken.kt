package com.lanretro.nlt.internal.quavafen

import d.c.d.u.a

/**
 * The concrete subclass keeps List<String> readable through its generic superclass via reflection.
 */
class AllowedDomainsListToken : a<List<String>>()
