/*
 * Turns off the shifting layout of a BottomNavigationView by writing its menu view's private
 * mShiftingMode flag through reflection. It then centers every item's icon and re-applies each
 * item's checked state. If the field cannot be found or written, the error is logged and the item
 * loop never runs.
 */
package util;

import android.annotation.SuppressLint;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

public class BottomNavigationViewHelper {

    @SuppressLint("RestrictedApi")
    public static void disableShiftMode(BottomNavigationView view) {

        // Relies on the bar's first child being its menu view; any other child type throws
        // ClassCastException.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            // The field is private, so access is opened only around the single write and closed
            // again right after.
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                // Relies on each item's first child being its icon view, whose existing layout
                // params are changed in place.
                AppCompatImageView iconView = (AppCompatImageView) item.getChildAt(0);
                FrameLayout.LayoutParams iconViewLp = (FrameLayout.LayoutParams) iconView.getLayoutParams();
                iconViewLp.gravity = Gravity.CENTER;
                item.setShiftingMode(true);
                // set once again checked value, so view will be updated
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Log.e("BNVHelper", "Unable to get shift mode field", e);
        } catch (IllegalAccessException e) {
            Log.e("BNVHelper", "Unable to change value of shift mode", e);
        }
    }

}
