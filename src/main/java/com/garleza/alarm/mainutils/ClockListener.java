package com.garleza.alarm.mainutils;

/**
 * Receives the ticks of a Clock: counting down reports hours, minutes and seconds, counting up also
 * the milliseconds; a countdown that reaches zero calls OnClockFinished.
 */
public interface ClockListener {
	void OnClockEvent(Integer hours, Integer minutes, Integer seconds);

	void OnClockEvent(Integer hours, Integer minutes, Integer seconds, Integer milliseconds);

	void OnClockFinished();
}
