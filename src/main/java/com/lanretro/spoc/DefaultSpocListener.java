package com.lanretro.spoc;

/**
 * The default listener implementation for SPOC.
 */

public class DefaultSpocListener implements SPOC.SPOCListener {


}
