/*
 * Receives a strength type and its integer value for each change.
 */
package app.core.main.strength;

import com.britenix.ekou.worker.CalcStrengthThread;

/**
 * Hears each change of the calculated strength, on the calculating thread.
 */
public interface StrengthListener {
    void onStrength(CalcStrengthThread.StrengthType type, int strength);
}
