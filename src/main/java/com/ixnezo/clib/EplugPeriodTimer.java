package com.ixnezo.clib;

/** Period timer of the plug kinds; a duration of 65535 marks a plain on/off timer. */
public abstract class EplugPeriodTimer extends PeriodTimer {
}
