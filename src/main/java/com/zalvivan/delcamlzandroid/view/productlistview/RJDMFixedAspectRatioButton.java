/*
 * RelativeLayout whose height is always derived from the width it is offered, so the button keeps
 * one shape at any list width.
 */
package com.zalvivan.delcamlzandroid.view.productlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The product button of a product list cell. Its height follows its width at a 240:48 aspect
 * ratio, the left menu's width to one row.
 */
public class RJDMFixedAspectRatioButton extends RelativeLayout {

    public RJDMFixedAspectRatioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RJDMFixedAspectRatioButton(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: 480 pixels wide gives 480 * 48 / 240 = 96 high, rounded down by integer
        // division. EXACTLY overrides whatever height the parent or the children would ask for.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * 48 / 240, MeasureSpec.EXACTLY));
    }
}
