/*
 * Sizes an activity's window to the scaled short side as height and the scaled long side as width,
 * fully opaque, with nothing dimmed behind.
 */
package com.velrobex.function;

import android.app.Activity;
import android.view.WindowManager;

import com.velrobex.common.GameValue;

public class WindowLayoutHelper {

  public static void setFullScreenLayout(Activity activity) {
    WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
    attr.height = GameValue.getScaledShort();
    attr.width = GameValue.getScaledLong();
    attr.alpha = 1.0f;
    attr.dimAmount = 0.0f;
    activity.getWindow().setAttributes(attr);
  }
}
