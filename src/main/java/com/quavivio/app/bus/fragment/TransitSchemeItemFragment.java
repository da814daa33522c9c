/*
 * Renders one bus route summary card: a letter tag, the route's steps joined by arrow icons, and
 * its duration and walking distance. onCreateView reads the arguments, and initViews fills the
 * views right away. The path is taken from the route list held by the application object, using
 * policy as the index, so that list must already be set; TransitSchemeFragment stores it when a
 * row is tapped. If the list is missing or too short, the text views stay as inflated. Unless the
 * map flag is set, tapping the map area opens TransitRouteMapActivity with both locations.
 */
package com.quavivio.app.bus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.TransitRouteMapActivity;
import com.quavivio.app.bus.bean.LocationInfo;
import com.quavivio.app.bus.bean.BusPathInfo;
import com.quavivio.app.bus.util.SpanTextBuilder;
import com.quavivio.app.bus.util.FormatUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TransitSchemeItemFragment extends Fragment {

	/**
	 * True hides the map entry; a missing key reads as false, so by default the map area is shown.
	 */
	private boolean mapHidden = false;
	private RelativeLayout mapLayout;
	private int policy = 0;
	private LocationInfo startLocation;
	private LocationInfo endLocation;
	private BusPath busPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.apt_transit_scheme_list, container, false);
		Bundle bundle = getArguments();
		mapHidden = bundle.getBoolean("quavivio.transit.poi.map");
		policy = bundle.getInt("quavivio.transit.poi.policy");
		startLocation = (LocationInfo) bundle.getSerializable("quavivio.transit.poi.start");
		endLocation = (LocationInfo) bundle.getSerializable("quavivio.transit.poi.end");
		initViews(contentView);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Maps 0 to 16 onto the letters A to Q in order, so 2 gives C; any other value, negatives
	 * included, gives Z.
	 */
	private String policyIntToString(int i) {
		switch (i) {
		case 0:
			return "A";
		case 1:
			return "B";
		case 2:
			return "C";
		case 3:
			return "D";
		case 4:
			return "E";
		case 5:
			return "F";
		case 6:
			return "G";
		case 7:
			return "H";
		case 8:
			return "I";
		case 9:
			return "J";
		case 10:
			return "K";
		case 11:
			return "L";
		case 12:
			return "M";
		case 13:
			return "N";
		case 14:
			return "O";
		case 15:
			return "P";
		case 16:
			return "Q";
		default:
			return "Z";
		}

	}

	private void initViews(View view) {
		TextView apt_main = (TextView) view.findViewById(R.id.apt_main);
		TextView apt_meta = (TextView) view.findViewById(R.id.apt_meta);
		TextView tag1 = (TextView) view.findViewById(R.id.apt_tag1);
		tag1.setText(policyIntToString(policy));
		mapLayout = (RelativeLayout) view.findViewById(R.id.transit_detail_map_rl);
		if (!mapHidden) {
			mapLayout.setVisibility(View.VISIBLE);
			mapLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The map needs both locations; if either is missing the tap does nothing.
					if (startLocation != null && endLocation != null) {
						Intent intent2 = new Intent(getActivity(), TransitRouteMapActivity.class);
						// The policy value is sent as the position extra, the same index that is
						// used below to pick from the route list.
						intent2.putExtra("position", policy);
						intent2.putExtra("START", startLocation.getName());
						intent2.putExtra("END", endLocation.getName());
						intent2.putExtra("quavivio.start", startLocation);
						intent2.putExtra("quavivio.end", endLocation);
						startActivity(intent2);
						MobclickAgent.onEvent(getActivity(), "ev_transfer_details_map");
					}
				}
			});
		} else {
			mapLayout.setVisibility(View.GONE);
		}

		SpanTextBuilder builder = new SpanTextBuilder(getActivity());
		// The size check guards the get below; with 3 routes stored, policy 3 skips the whole
		// block.
		if (BusOnlineApp.mBusOnlineApp.getListTransitRouteLine() != null
				&& BusOnlineApp.mBusOnlineApp.getListTransitRouteLine().size() > policy) {
			busPath = ((BusPathInfo) BusOnlineApp.mBusOnlineApp.getListTransitRouteLine().get(policy)).getBusPath();
			// A null path returns before any text is set, leaving the main and meta views as
			// inflated.
			if (busPath == null) {
				return;
			}
			BusPathInfo busPathInfo = new BusPathInfo(busPath);
			List<String> stepList = busPathInfo.getStepDescriptions();
			final int size = stepList.size();
			for (int i = 0; i < size; i++) {
				String item = stepList.get(i);
				// An arrow icon goes before every step except the first, so three steps read step,
				// arrow, step, arrow, step.
				if (i != 0) {
					builder.appendIconSpan(R.drawable.transit_arrow);
				}
				builder.appendText(item);
			}
			apt_main.setText(builder);
			// Duration and walk distance are both truncated to int before FormatUtils formats
			// them.
			apt_meta.setText(FormatUtils.formatDuration((int) busPathInfo.getBusPath().getDuration()) + "    步行"
					+ FormatUtils.formatDistance((int) busPathInfo.getWalkDistance()));
		}
	}

}
