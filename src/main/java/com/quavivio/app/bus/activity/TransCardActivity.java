/*
 * Lets the user look up a card's balance: a typed number is checked to be 8 to 10 characters, sent
 * through RequestService, and a matching reply opens TransCardBalanceActivity with the balance.
 * Past card numbers are read per selected city from a file in onCreate and shown in the input's
 * dropdown through HistoryAdapter. They are kept most-recent-first and written back in onDestroy
 * only when historyChanged is set. queryRequestId and pendingRequestId tie each reply in callback
 * to the query that started it and to the loading dialog.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.TransCard;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 深圳通卡余额查询
 */
public class TransCardActivity extends ExActivity implements View.OnClickListener, RequestService.ResponseCallback{

	private AutoCompleteTextView cardInput;
	private TextView queryButton;
	LoadingDialog progressDialog;
	
	private String cardNo;
	/**
	 * Id of the request whose reply may be shown; the dialog's cancel and timeout handlers set it
	 * to -1 so a late reply no longer matches in callback.
	 */
	private int queryRequestId;
	/**
	 * Keeps the id even after cancel or timeout, so callback's finally block can still dismiss the
	 * dialog for that reply.
	 */
	private int pendingRequestId;
	private RequestService service;

	private ArrayList<String> history;
	private HistoryAdapter historyAdapter;
	/**
	 * Set by every edit of history (add, reorder, remove, clear); onDestroy saves the file only
	 * when it is true.
	 */
	boolean historyChanged = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trans_card);
		initViews();
		
		// Must run after initViews, because refreshHistoryAdapter attaches the adapter to
		// cardInput.
		loadHistory();
		bindListeners();
		
		cardInput.setDropDownBackgroundResource(R.drawable.rounded_corners_bg_list);

		service = RequestService.getInstance(this);
		// Replies arrive in callback until onDestroy unregisters this activity.
		service.registerCallback(this);
		
	}
	

	private void initViews() {
		findViewById(R.id.actionbar_left).setOnClickListener(this);
		((TextView)findViewById(R.id.actionbar_title)).setText(R.string.shenzhentong_query);
		
		cardInput = (AutoCompleteTextView) findViewById(R.id.trans_card_et);
		queryButton = (TextView) findViewById(R.id.trans_card_query_btn);
	}

	
	/**
	 * The file name is the selected city code plus a fixed suffix, e.g. code "abc" gives
	 * "abc_trans_card_history.dat". On any read error the stack trace is printed and history keeps
	 * its old value, null on first start, which refreshHistoryAdapter replaces with an empty list.
	 */
	private void loadHistory(){
		try {
			history = (ArrayList<String>)AppUtils.readObjectFromFile(this,
					CityManager.getInstance().getUserSelectedCityCode() + "_trans_card_history.dat");
		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshHistoryAdapter();
		
	}
	/**
	 * A new adapter is built each time because HistoryAdapter copies history into its own
	 * allItems; after changing history, call this or the dropdown shows the old entries.
	 */
	private void refreshHistoryAdapter() {
		if(history == null ){
			history = new ArrayList<String>();
		}
		historyAdapter = new HistoryAdapter(this, history);
		cardInput.setAdapter(historyAdapter);
	}

	/**
	 * dropdown history
	 */
	class HistoryAdapter extends BaseAdapter implements Filterable{

		/**
		 * Filtered rows actually shown; publishResults replaces it, and for an empty constraint it
		 * becomes the same list object as allItems.
		 */
		ArrayList<String> visibleItems = new ArrayList<String>();
		ArrayList<String> allItems = new ArrayList<String>();
		LayoutInflater inflater;

		public HistoryAdapter(Context context, ArrayList<String> history) {
			if(history != null){
				allItems.addAll(history);
			}
			inflater = LayoutInflater.from(context);
		}
		
		public void clearItems(){
			visibleItems.clear();
			allItems.clear();
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// Adds one row for the clear-history footer whenever anything is visible, e.g. 3
			// matches give 4 rows with the footer at index 3; no matches give 0 rows and no
			// footer.
			return (visibleItems == null || visibleItems.size() == 0) ? 0 : visibleItems.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return getItemText(position);
		}
		
		public String getItemText(int position){
			// Gives null for the footer position and for any index outside visibleItems.
			return (visibleItems!=null && position>=0 && position<visibleItems.size()) ?
					visibleItems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			if (convertView == null) {
				view=inflater.inflate(R.layout.item_list_transcard_history, null);
				holder = new ViewHolder();
				holder.textView=(TextView) view.findViewById(R.id.item_transcard_text);
				holder.removeButton = (ImageView) view.findViewById(R.id.item_transcard_remove);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The last row is the clear-history action: centered, muted color, no remove button.
			if(position == getCount() -1){
				holder.textView.setText("清空历史查询");
				holder.textView.setGravity(Gravity.CENTER);
				holder.textView.setTextColor(getResources().getColor(R.color.color_text_l));
				holder.removeButton.setVisibility(View.INVISIBLE);
				// The view may be recycled from a card row, so the old remove listener is dropped.
				holder.removeButton.setOnClickListener(null);
				
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//clear all history adapter's items and history changed
						history.clear();
						// history.clear empties the saved list and clearItems empties both adapter
						// lists, so the dropdown and the file stay in step.
						clearItems();
						historyChanged = true;
					}
				});
			}else{
				holder.textView.setText(getItemText(position));
				holder.textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				holder.textView.setTextColor(getResources().getColor(R.color.color_text_m));
				
				holder.removeButton.setVisibility(View.VISIBLE);
				// Removes this number from history and from both adapter lists so it is gone from
				// the filtered and unfiltered views alike.
				holder.removeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String item = getItemText(position);
						history.remove(item);
						visibleItems.remove(item);
						allItems.remove(item);
						HistoryAdapter.this.notifyDataSetChanged();
						historyChanged = true;
					}
				});
				// Tapping a card row fills the input with the cursor at the end, moves the number
				// to the front of history, rebuilds the adapter and starts the balance query.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String cardNO = historyAdapter.getItemText(position);
						cardInput.setText(cardNO);
						cardInput.setSelection(cardNO.length());
						// The reorder and adapter rebuild happen only if the number was found in
						// history; the query below runs either way.
						if(history.remove(historyAdapter.getItemText(position))){
							history.add(0, cardNO);
							refreshHistoryAdapter();
							historyChanged = true;
							cardInput.dismissDropDown();
						}
						
						queryCard(cardNO);
					}
				});
			}

			return view;
		}
		

		Filter filter;
		@Override
		public Filter getFilter() {
			// A single filter instance is created on first request and reused.
			if(this.filter==null){
				this.filter=new HistoryFilter();
			}
			return this.filter;
		}
		/*
		 * 按输入内容过滤历史卡号
		 */
		class HistoryFilter extends Filter {

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				visibleItems=(ArrayList<String>) results.values;
				HistoryAdapter.this.notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results=new FilterResults();
				List<String> newValues=new ArrayList<String>();
				// An empty constraint returns every item; otherwise it is a case-insensitive
				// substring match, e.g. "12" keeps "31234567" and drops "98765432".
				if(constraint == null || constraint.length() == 0){
					results.count=allItems.size();
					results.values=allItems;
				}else{
					String constraintStr=constraint.toString().toLowerCase();
					for(int i=0;i<allItems.size();i++){
						String tempStr=allItems.get(i);
						if(tempStr.toLowerCase().contains(constraintStr)){
							newValues.add(tempStr);
						}
					}
				
					results.count=newValues.size();
					results.values=newValues;
				}
					
				return results;
			}
			
		}
	}
	
	class ViewHolder {
		TextView textView;
		ImageView removeButton;
	}
	
	
	
	private void bindListeners() {

		// Focus, click and each text change all open the dropdown, so the history list appears
		// even before anything is typed.
		cardInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				AutoCompleteTextView view = (AutoCompleteTextView) v;
				if (hasFocus) {
					view.showDropDown();
				}
			}
		});
		cardInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cardInput.showDropDown();
			}
		});

		cardInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				cardInput.showDropDown();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// Picking a card row here moves that number to the front of history and fills the input
		// without starting a query.
		cardInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Only positions before the footer are card rows; the footer position does
					// nothing here.
					if (position < historyAdapter.getCount() - 1) {
						//将选择的内容放在首位
						String cardNO = historyAdapter.getItemText(position);
						cardInput.setText(cardNO);
						if(history.remove(historyAdapter.getItemText(position))){
							history.add(0, cardNO);
							refreshHistoryAdapter();
							historyChanged = true;
						}
					
					} else if (position == historyAdapter.getCount() - 1) {

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		queryButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		case R.id.trans_card_query_btn:
			// The trimmed text must be non-blank and 8 to 10 characters long, e.g. 7 characters is
			// rejected and 10 is accepted.
			String number = cardInput.getText().toString().trim();
			if(AppUtils.isBlankString(number)){
				Toast.makeText(this, "请输入深圳通卡号", Toast.LENGTH_SHORT).show();
				return;
			}else if(number.length() < 8 || number.length() > 10){
				Toast.makeText(this, "请输入8-10位深圳通卡号", Toast.LENGTH_SHORT).show();
				return;
			}
			// queryCard stores number in cardNo, which the history update below uses.
			queryCard(number);
			
			// An existing number is moved to the front and a new one is inserted there, so history
			// holds no duplicates and stays most-recent-first.
			if(history != null && history.contains(cardNo)){
				history.remove(cardNo);
				history.add(0, cardNo);
			}else{
				if(history == null){
					history = new ArrayList<String>();
				}
				history.add(0, cardNo);
			}
			refreshHistoryAdapter();
			historyChanged=true;
			break;
		}
	}
	
	private void queryCard(String cardId) {
		cardNo = cardId;
		// Passes 30000 as the dialog's timeout argument; cancelling or timing out only clears
		// queryRequestId and leaves the request running.
		progressDialog = LoadingDialog.show(this, "",
				"正在查询...", true, 30000,
				new LoadingDialog.LoadingDialogListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						queryRequestId = -1;
					}

					@Override
					public void onTimeout(DialogInterface dialog) {
						queryRequestId = -1;
					}
				});
		// The returned id is stored in both fields; callback compares replies against each.
		queryRequestId=service.queryTransCardBalance(this.hashCode(), cardId);
		pendingRequestId = queryRequestId;
	}
	
	private void openBalance(String balance) {
		Intent intent = new Intent(this, TransCardBalanceActivity.class);
		intent.putExtra(TransCardBalanceActivity.EXTRA_TRANS_CARD_BALANCE, balance);
		startActivity(intent);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			service.unregisterCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Writes to the same city-based file name that loadHistory reads.
		if(history!=null && historyChanged){//resave history to local file
			AppUtils.saveCacheFile(this, CityManager.getInstance().getUserSelectedCityCode() + "_trans_card_history.dat", history);
		}
	}

	@Override
	public void callback(Response response) {
		try {
			int errorMesgId = R.string.error_query_failed;
			// This error code shows a network toast and returns at once; the finally block still
			// dismisses the dialog when the id matches.
			if (response.errcode == -551) {
				Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
				return;
			}
			// Only replies of request type 1061 with the current queryRequestId are handled;
			// others fall through to the finally block.
			if (response.requestType == 1061) {

				if (queryRequestId == response.messageid) {

					if (response.data != null&&response.success) {
						TransCard card = (TransCard) response.data;
						String tmp = card.getCardNo().trim();
						// The balance screen opens only if the returned card number, trimmed,
						// equals the number that was queried.
						if (cardNo.equals(tmp)) {
							openBalance(card.getCardMoney());
						} else {
							Toast.makeText(this, R.string.error_query_failed, Toast.LENGTH_SHORT).show();
						}
						
					} else {
						// errtab 0 picks a network message, or the Wi-Fi-login message when
						// errcode is -50; errtab 1 picks the server message; any other value keeps
						// the default query-failed message.
						switch (response.errtab) {
							case 0:
								errorMesgId = response.errcode == -50 ? R.string.error_wifi_not_login : R.string.error_network;
								break;
							case 1:
								errorMesgId = R.string.error_server;
								break;
						}
						Toast.makeText(this, errorMesgId, Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.error_query_failed, Toast.LENGTH_SHORT).show();
		} finally {
			// Dismissal is keyed on pendingRequestId so a reply still closes the dialog after
			// cancel or timeout has reset queryRequestId.
			if (pendingRequestId == response.messageid) {
				progressDialog.dismiss();
			}
		}
	}
	


}
