package com.briberix.wayou;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briberix.wayou.adapter.DetailPagerAdapter;
import com.briberix.wayou.main.DestinationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The introduction pages. The last page's button goes on to the destinations, or, when opened
 * from the settings ("isSetting" = 1), only closes.
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		String[] pages = getResources().getStringArray(R.array.guide_pages);
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < pages.length; i++) {
			View page = getLayoutInflater().inflate(R.layout.item_guide, null);
			((TextView) page.findViewById(R.id.tv_content)).setText(pages[i]);
			if (i == pages.length - 1) {
				Button start = (Button) page.findViewById(R.id.btn_start);
				start.setVisibility(View.VISIBLE);
				start.setOnClickListener(onStart);
			}
			views.add(page);
		}
		DetailPagerAdapter adapter = new DetailPagerAdapter();
		adapter.setData(views);
		((ViewPager) findViewById(R.id.vp_guide)).setAdapter(adapter);
	}

	private View.OnClickListener onStart = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (getIntent().getIntExtra("isSetting", 0) != 1) {
				startActivity(new Intent(GuideActivity.this, DestinationActivity.class));
			}
			finish();
		}
	};
}
