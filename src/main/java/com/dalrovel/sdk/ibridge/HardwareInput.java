/*
 * Reports whether the device has a usable hardware keyboard, a mouse, or a game controller. The
 * pointer and controller checks scan the input devices currently attached.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.InputDevice;

/** Reports the attached input hardware: keyboard, mouse, game controller. */
public class HardwareInput {
	public static boolean isHardKeyboard(Activity _kActivity)
	{
		if (_kActivity == null) return false;
		Configuration config = _kActivity.getResources().getConfiguration();
		// A QWERTY keyboard that is hidden or detached (HARDKEYBOARDHIDDEN_YES) counts as absent.
		return config.keyboard == Configuration.KEYBOARD_QWERTY
				&& config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
	}

	public static boolean isMouseSupport()
	{
		return hasSource(InputDevice.SOURCE_MOUSE);
	}

	public static boolean isGameControllerSupport()
	{
		return hasSource(InputDevice.SOURCE_GAMEPAD) || hasSource(InputDevice.SOURCE_JOYSTICK);
	}

	private static boolean hasSource(int _nSource)
	{
		// Scans every input device. A match on any one of them makes the check true.
		for (int id : InputDevice.getDeviceIds()) {
			InputDevice device = InputDevice.getDevice(id);
			// getDevice can return null for an id whose device has gone since the id list was
			// read. The mask test needs every bit of the source: a device carrying only
			// SOURCE_TOUCHSCREEN does not match SOURCE_MOUSE.
			if (device != null && (device.getSources() & _nSource) == _nSource)
				return true;
		}
		return false;
	}
}
