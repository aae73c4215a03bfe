// Stand-in for the ad SDK's banner: a blank view of the given size (dp scaled by display density).
package net.youmi.android.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {

	public AdView(Context context, AdSize size) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams(Math.round(size.width * density),
				Math.round(size.height * density)));
	}
}
