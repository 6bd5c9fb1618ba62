/*
 * Shows a menu of exam question categories in a table, and replaces it with the matching questions
 * and answers when a row is tapped or text is typed in the search box. Each load empties the
 * table, opens a progress dialog and starts a ReadThread that adds rows from ExamModel's arrays
 * under the table's lock. The thread then messages mHandler, which commits the table and closes
 * the dialog on the main thread. The isMenu flag tells whether the table shows the menu or a
 * result list, and decides what a tap, a search or the back key does. The options menu starts or
 * stops FloatingService and shows its state by the item's icon.
 */
package com.prirodex.luandouxiyouexam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;

import com.mediav.ads.sdk.adcore.Mvad;
import com.mediav.ads.sdk.interfaces.IMvBannerAd;
import com.prirodex.model.ExamModel;
import com.prirodex.service.FloatingService;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MainActivity extends Activity{
	private UITableView tableView;
	private TextView textView;
	private ProgressDialog dialog;
	private EditText editText;
	private ExamModel model;
	/**
	 * True while the table shows the category menu; false while it shows a result list, whose row
	 * 0 leads back.
	 */
	private boolean isMenu = true;
	// Bumped by clearList; a ReadThread adds its rows only while it still holds the current value.
	private int loads = 0;
	/**
	 * Compared with each running service's class name to see whether FloatingService is up.
	 */
	public final static String SERVICE_CLASSNAME = "com.prirodex.service.FloatingService";
	//绑定广告所需的IMvBannerAd对象
	private IMvBannerAd bannerad = null;
	//banner广告所在的layout容器
	private RelativeLayout adContainer = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		model = new ExamModel(this.getApplication());
		tableView = findViewById(R.id.tableView);
		textView = findViewById(R.id.textView2);
		editText = findViewById(R.id.editText1);
		editText.addTextChangedListener(newChangeListener);
		
		//加载banner广告
		adContainer = this.findViewById(R.id.banner_adcontainer);
		bannerad = Mvad.showBanner(adContainer, MainActivity.this,
				// 广告位ID
				"YOUR_AD_SLOT_ID",
				true);
		 // 加载banner广告
		bannerad.showAds(MainActivity.this);
		
		createList();
	}
	
	/**
	 * 判断悬浮窗服务是否开启
	 */
	private boolean isStartService(String serviceName){
		//判断悬浮窗服务是否开启
		ActivityManager mActivityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE); 
		// Only the first 30 running services the system returns are searched, so the check reads
		// false if FloatingService is not among them.
		List<ActivityManager.RunningServiceInfo>mServiceList =mActivityManager.getRunningServices(30); 
		return containsService(mServiceList, serviceName);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		// The first item's icon mirrors the service state: bmp_float while it runs, the same icon
		// dealSetting sets when starting it.
		if (isStartService(SERVICE_CLASSNAME)) {
			menu.getItem(0).setIcon(R.drawable.bmp_float);
		}
		
		return true;
	}
	
	/**
	 * Toggles FloatingService: a running service is stopped and the icon goes back to bmp_setting;
	 * otherwise the service is started and the icon becomes bmp_float.
	 */
	private void dealSetting(MenuItem item){
		Intent intent = new Intent(MainActivity.this,FloatingService.class);
		if (this.isStartService(SERVICE_CLASSNAME))
		{
			item.setIcon(R.drawable.bmp_setting);
			stopService(intent);
		}
		else
		{
			item.setIcon(R.drawable.bmp_float);
			startService(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
    	int id = item.getItemId();
		if (id == R.id.action_settings) {
			dealSetting(item);
			ret = true;
		}else {
			ret = super.onOptionsItemSelected(item); 
	    }
		return ret;
	}
	
	/**
	 * Exact, case-sensitive match on the component class name; an empty list gives false.
	 */
	private boolean containsService(List<ActivityManager.RunningServiceInfo>mServiceList,String className){
	    for(int i = 0 ; i < mServiceList.size(); i++){
	        if(className.equals(mServiceList.get(i).service.getClassName())){
	           return true ;
	        } 
	    }
	    return false ;
	}
	
	
	/**
	 * Empties the table under its lock and bumps loads, so that no ReadThread begun before adds rows.
	 */
	private void clearList() {
		synchronized (tableView) {
			tableView.clear();
			loads++;
		}
	}
	
	/**
	 * Rebuilds the category menu; because clearList bumps loads, a ReadThread still waiting for
	 * the lock adds no result rows over the menu. Row i pairs titles[i] with introduce[i], for as
	 * many rows as introduce has.
	 */
	private void createList() {
		tableView.setClickListener(new CustomClickListener());
		clearList();
        String[] titles = this.getResources().getStringArray(R.array.array_menu);
        String[] introduce = this.getResources().getStringArray(R.array.array_introduce);
        for (int i = 0; i < introduce.length; i++) {
			tableView.addBasicItem(titles[i],introduce[i]);
		}
        tableView.commit();
	}
	
	private class CustomClickListener implements UITableView.ClickListener {
		@Override
		public void onClick(int index) {
			// In menu state the tapped row picks a category; clearList runs before the ReadThread
			// is built so the thread captures the new loads value.
			if (isMenu) {
				clearList();
				showDialog();
				switch (index) {
				case ALL_RESULT://总题库
					List<Integer> ids = new ArrayList<Integer>();
					// Ids 1 through 299, which refreshList maps to array indexes 0 through 298.
					for (int i = 0; i < 299; i++) {
						ids.add(i + 1);
					}
					new ReadThread(ids, mHandler).start();
					break;
				case TANGSHENG_RESULT://唐僧玄奘的传奇故事
					new ReadThread(ExamModel.tangsengId, mHandler).start();
					break;
				case LONGWANG_RESULT://龙王、龙宫里的主人和神仙
					new ReadThread(ExamModel.dragonId, mHandler).start();
					break;
				case XIYOURENWU_RESULT://天界和西游任务
					new ReadThread(ExamModel.xiyourenwuId, mHandler).start();
					break;
				case XIYOULISHI_RESULT://西游时间、地点、事件
					new ReadThread(ExamModel.xiyoushijianId, mHandler).start();
					break;
				case LISHI_RESULT://西游历史
					new ReadThread(ExamModel.historyId, mHandler).start();
					break;
				case FENGSHENGBANG_RESULT://封神榜里的大库
					new ReadThread(ExamModel.fengshengbangId, mHandler).start();
					break;
				case SHIJUCAI_RESULT://世界财富知识
					new ReadThread(ExamModel.shijucaiId, mHandler).start();
					break;
				case SHIJUDUI_RESULT://世界各个大洲、岛屿等知识
					new ReadThread(ExamModel.shijuNextId, mHandler).start();
					break;
				case ELSE_RESULT://其他知识（动植物动物知识）
					new ReadThread(ExamModel.elseId, mHandler).start();
					break;
				case SHENHUACHUANSHUO_RESULT://神话传说
					new ReadThread(ExamModel.shenghuaId, mHandler).start();
					break;
				default:
					break;
				}
				isMenu = false;
			}else{
				// In a result list only row 0, the return row added by refreshList, reacts; other
				// taps are ignored.
				if (index == 0) {
					isMenu = true;
					createList();
				}
			}
		}
	}
	
	TextWatcher newChangeListener = new TextWatcher()
	{
	    @Override
	    public void beforeTextChanged(CharSequence s, int start,
	            int count, int after)
	    {

	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start,
	            int before, int count)
	    {

	    }

	    @Override
	    public void afterTextChanged(Editable s)
	    {
	    	// A non-empty query lists the ids model.readIds finds for it; an empty box restores
	    	// the menu.
	    	if (!editText.getText().toString().equals("")) {
	    		isMenu = false;
	    		List<Integer> nums = model.readIds(s.toString());
	    		clearList();
	    		showDialog();
	    		new ReadThread(nums, mHandler).start();
			}else{
				isMenu = true;
				createList();
			}
	    }
	};
	
	private class ReadThread extends Thread{
		private Handler mHandler;
		private List<Integer> ids;
		/**
		 * Set while the constructor runs on the main thread, so it holds loads as it was right
		 * after the clearList that came before this load.
		 */
		private final int load = loads;
		
		/**
		 * Zero entries are dropped here rather than ending the list early, as a 0 would in
		 * refreshList.
		 */
		public ReadThread(int nums[],Handler handler){
			ids = new ArrayList<Integer>();
			for (int i = 0; i < nums.length; i++) {//如果为0则跳过
				if (nums[i] != 0) {
					ids.add(nums[i]);
				}
			}
			this.mHandler = handler;
		}
		
		public ReadThread(List<Integer> nums,Handler handler){
			// The list is kept as given, so a 0 in it ends refreshList's loop at that point.
			this.ids = nums;
			this.mHandler = handler;
		}
		
		@Override
		public void run() {
			// Holding the table's lock makes the check and the adds atomic against clearList: if
			// another load began meanwhile, loads has moved on and this thread adds nothing, yet
			// it still sends its message.
			synchronized (tableView) {
				if (load == loads) {
					refreshList(this.ids);
				}
			}
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
			super.run();
		}
		private void refreshList(List<Integer> ids){
			// Row 0 is always the return row, which onClick treats as going back to the menu.
			tableView.addBasicItem(0, MainActivity.this.getResources().getString(R.string.str_return), "", false);
			for (int i = 0; i < ids.size() && ids.get(i)!=0; i++) {
				// Ids are 1-based: id 5 reads fileExams[4] and fileResult[4].
				tableView.addBasicItem(ExamModel.fileExams[ids.get(i)-1], ExamModel.fileResult[ids.get(i)-1]);
			}
		}
	}
	
	/**
	 * Created on the main thread with the default constructor, so handleMessage runs on that
	 * thread and its UI calls are made there.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				textView.setText("");
				synchronized (tableView) {
					// Committing under the lock keeps a ReadThread from adding rows in the middle
					// of a commit.
					tableView.commit();
				}
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Each load closes the previous load's dialog and replaces the dialog field, and the handler
	 * dismisses whichever dialog was created last.
	 */
	private void showDialog(){
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = ProgressDialog.show(MainActivity.this,
				MainActivity.this.getResources().getText(R.string.app_name).toString(),
				MainActivity.this.getResources().getText(R.string.str_waitting).toString());
		textView.setText(MainActivity.this.getResources().getText(R.string.str_waitting));
	}
	
	/**
	 * Menu row positions passed to onClick; each picks one category's list of ids.
	 */
	public static final int ALL_RESULT = 0;
	public static final int TANGSHENG_RESULT = 1;
	public static final int LONGWANG_RESULT = 2;
	public static final int XIYOURENWU_RESULT = 3;
	public static final int XIYOULISHI_RESULT = 4;
	public static final int LISHI_RESULT = 5;
	public static final int FENGSHENGBANG_RESULT = 6;
	public static final int SHIJUCAI_RESULT = 7;
	public static final int SHIJUDUI_RESULT = 8;
	public static final int ELSE_RESULT = 9;
	public static final int SHENHUACHUANSHUO_RESULT = 10;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always consumes the event: from the menu it closes the activity, and from a result
		// list it rebuilds the menu and empties the search box, which also fires
		// afterTextChanged's empty branch.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isMenu) {
				finish();
			}else{
				isMenu = true;
				createList();
				editText.setText("");
			}
		}
		// Other keys keep the activity's own handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
