/*
 * Drives the hot-water tab: a public refreshUI() sets the tab index, ensures the slider exists and
 * posts a mode-specific refresh to the main looper, and refreshUI(int) rebuilds every control from
 * the shared BaseActivity.homeStates. The mode refresh first resets buttons and layouts to a
 * default state and then lets later branches override them, so the order of its blocks matters.
 * The device reports either a temperature shown on the CustomSlider or a level (hotwaterUnit 4)
 * picked from up to six buttons. onClick turns save, only-hotwater and boost presses into
 * confirmation dialogs whose positive button sends a control mode string through commands1st
 * and/or commands2nd. After sending, the dialogs schedule PROCESS_START and the owning activity's
 * updateTimer.
 */
package com.kd.SmartTok.activity.tabs.hotwater;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kd.SmartTok.R;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.activity.tabs.RemoteMains;
import com.kd.SmartTok.activity.tabs.common.RemoteBase;
import com.kd.SmartTok.activity.tabs.heats.CustomSlider;
import com.kd.SmartTok.server.HomeStates2nd;
import com.kd.SmartTok.utils.Utils;

import java.util.ArrayList;

public class RemoteHotwaters extends RemoteBase {

	/**
	 * Control mode string for the latest request, set inside each dialog's positive handler just
	 * before it is sent.
	 */
	private String AWSRequestControlMode = "";
	/**
	 * Level buttons in ascending order: index i stands for level i+1, and both the visibility loop
	 * and the save handler rely on this order.
	 */
	private final int[] resId = { R.id.btnHotwater1, R.id.btnHotwater2, R.id.btnHotwater3, R.id.btnHotwater4, R.id.btnHotwater5, R.id.btnHotwater6 };

	/**
	 * Raw list shared by all three dialogs; each handler clears it before adding its values, so no
	 * value from an earlier request is carried into a later one.
	 */
	ArrayList AWSRequestParam = new ArrayList();
	
	public RemoteHotwaters(RemoteMains activity) {

		setActivity(activity);
	}
	
	@Override
	public void refreshUI() { 
		// The tab index is set before super.refreshUI() so the base class refreshes with this
		// tab's index.
		tabIdx = 2;		
		super.refreshUI();
		
		if(customSlider==null)
		{		
			customSlider = new CustomSlider(tabView);
		}
		
		// The mode refresh is posted rather than called, so it runs on the main thread after the
		// current message and reads checkMode as it stands at that time.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				refreshUI(checkMode);
			}
		});
	}

	/**
	 * Returns without touching the views when homeStates is null. checkMode is overwritten from
	 * room 0's currentMode, but the selection at mode 8 uses the argument, which is the value the
	 * posted call read before this update.
	 */
	public void refreshUI(int mode) {

		if(BaseActivity.homeStates == null) {
			System.out.println("BaseActivity.homeStates is null");
			return;
		}
		
		HomeStates2nd homeStates = BaseActivity.homeStates;
		roomState = homeStates.getRoomState(0);		
		
		checkMode = roomState.currentMode;
		
		((TextView)tabView.findViewById(R.id.txt_model_title)).setText(R.string.hotwater_tab_text);
		
		
		tabView.findViewById(R.id.title_right_line1).setVisibility(View.INVISIBLE);
		tabView.findViewById(R.id.btn_heat_goOut).setVisibility(View.INVISIBLE);
		{
			Button button = (Button)tabView.findViewById(R.id.Btn_only_hotwater);
			button.setSelected(false);
			button = (Button)tabView.findViewById(R.id.btn_hotwater_lcn);
			button.setSelected(false);
		}
		
		{
			Button button = (Button)tabView.findViewById(R.id.btn_fast_hotwater);
			button.setSelected(false);
			button.setVisibility(Button.INVISIBLE);
		}
		
		{
			Button button = (Button)tabView.findViewById(R.id.btn_active);
			button.setVisibility(View.INVISIBLE);
			// Hidden by default; only when thingsType is not "011" does its visibility follow
			// roomState.isActive.
			if(!BaseActivity.homeStates.thingsType.equals("011"))
				button.setVisibility(roomState.isActive ? View.VISIBLE:View.INVISIBLE);
		}
		
		tabView.findViewById(R.id.layoutLCN).setVisibility(View.INVISIBLE);
		
		// Clears any level selection left from an earlier refresh before the level branch selects
		// the current one.
		for(int i:resId)
		{
			tabView.findViewById(i).setSelected(false);
		}
		
		tabView.findViewById(R.id.layoutSmartTok).setVisibility(View.VISIBLE);
		
		{
			tabView.findViewById(R.id.layoutSmartTok_thermometer).setVisibility(View.VISIBLE);
		}
		
		
		float minValue = BaseActivity.homeStates.hotwaterMin;
		float maxValue = BaseActivity.homeStates.hotwaterMax;
		float unit = BaseActivity.homeStates.wUnit;

		{
			float currentTemp = roomState.hotwaterTemp;
			
			if(customSlider==null)
			{		
				customSlider = new CustomSlider(tabView);
			}
		
			// The slider takes its range and step from homeStates, then hideUI() and
			// refreshUI(currentTemp) place it on the reported temperature.
			customSlider.unit = unit;
			customSlider.minValue = minValue;
			customSlider.maxValue = maxValue;
			customSlider.isShowTemp = false;
			customSlider.hideUI();
			customSlider.refreshUI(currentTemp);
			

			TextView insidetemp_heat_text = (TextView)tabView.findViewById(R.id.insidetemp_heat_text);
			{
				View v = (View)insidetemp_heat_text.getParent();
				v.setVisibility(View.VISIBLE);
			}
			insidetemp_heat_text.setVisibility(View.VISIBLE);
			
			insidetemp_heat_text.setText(Float.toString(currentTemp));
		
			{
				tabView.findViewById(R.id.btn_heat_save1).setVisibility(View.VISIBLE);
				tabView.findViewById(R.id.btn_heat_save2).setVisibility(View.VISIBLE);
			}
			
		}
		
		
		if(mode==8)
		{
			Button button = (Button)tabView.findViewById(R.id.Btn_only_hotwater);
			button.setSelected(true);
			button = (Button)tabView.findViewById(R.id.btn_hotwater_lcn);
			button.setSelected(true);
		}
		
		// level-based hot water: show the level buttons instead of the slider
		if(BaseActivity.homeStates.hotwaterUnit==4)
		{
			tabView.findViewById(R.id.layoutLCN).setVisibility(View.VISIBLE);
			
			LinearLayout layout = ((LinearLayout)tabView.findViewById(R.id.layoutSmartTok));
			layout.setVisibility(View.INVISIBLE);
			layout = ((LinearLayout)tabView.findViewById(R.id.layoutSmartTok_thermometer));
			layout.setVisibility(View.INVISIBLE);
			
			// Bounds are turned into button indices: with hotwaterMin 1 and hotwaterMax 5, min is
			// 0 and max is 5, so indices 0 to 4 (levels 1 to 5) are visible and index 5 is gone.
			int min = ((int)(BaseActivity.homeStates.hotwaterMin) - 1);
			int max = (int)(BaseActivity.homeStates.hotwaterMax);
			
			{
				// The row starts as GONE and becomes visible only when max is 4, 5 or 6. For any
				// other max the per-button visibility is left unchanged.
				tabView.findViewById(R.id.ll_hotwater_bottom).setVisibility(View.GONE);
				if(max > 3 && max < 7) {		// 4, 5, 6 단
					tabView.findViewById(R.id.ll_hotwater_bottom).setVisibility(View.VISIBLE);
					for (int i=0; i<resId.length; i++) {
						if(min<=i && max>i) {
							tabView.findViewById(resId[i]).setVisibility(View.VISIBLE);
						} else {
							tabView.findViewById(resId[i]).setVisibility(View.GONE);
						}
					}					
				}
			} 
			
		    	
			// A temperature from 1 up to just under 7 is truncated to a level: 3.0 selects
			// resId[2] (btnHotwater3), and 6.5 selects resId[5]. Values outside that range leave
			// every level button unselected.
			if(roomState.hotwaterTemp > 0 && roomState.hotwaterTemp < 7) {
				View v = tabView.findViewById(resId[((int)roomState.hotwaterTemp)-1]);
				if(v!=null)
				{
					v.setSelected(true);
				}
			}
			
		   	
		}
		
		// For every thingsType except "001", both only-hotwater buttons are enabled only when
		// usableOnlyHotwater is 2.
		if(!BaseActivity.homeStates.thingsType.equals("001"))
		{
			Button button = (Button)tabView.findViewById(R.id.Btn_only_hotwater);
			button.setEnabled(BaseActivity.homeStates.usableOnlyHotwater==2);
			button = (Button)tabView.findViewById(R.id.btn_hotwater_lcn);
			button.setEnabled(BaseActivity.homeStates.usableOnlyHotwater==2);

			// For thingsType "003", the two only-hotwater layouts are hidden when
			// usableOnlyHotwater is neither 2 nor 0.
			if(BaseActivity.homeStates.thingsType.equals("003") && BaseActivity.homeStates.usableOnlyHotwater!=2 && BaseActivity.homeStates.usableOnlyHotwater!=0)
			{			
				LinearLayout layout = (LinearLayout)tabView.findViewById(R.id.Layout_only_hotwater);
				layout.setVisibility(View.INVISIBLE);

				LinearLayout layout2 = (LinearLayout)tabView.findViewById(R.id.Layaout_hotwater_lcn);
				layout2.setVisibility(View.INVISIBLE);
			}
 

			button = (Button)tabView.findViewById(R.id.btn_fast_hotwater);
			button.setVisibility(Button.VISIBLE);
			button.setEnabled(BaseActivity.homeStates.usableQuickHotwater==2);
			// The second setSelected call decides the final state: the boost button shows as
			// selected only when hotWaterBoost is 2.
			button.setSelected(true);
			button.setSelected(BaseActivity.homeStates.hotWaterBoost==2);

			{
				LinearLayout layout = (LinearLayout)tabView.findViewById(R.id.layoutSmartTok_thermometer);
				// The thermometer layout is enabled only when hotwaterUnit is 2 or more.
				layout.setEnabled(BaseActivity.homeStates.hotwaterUnit>=2);
				
				// on/off-only hot water: the slider is pinned to its full value and the temperature is hidden
				if(BaseActivity.homeStates.usableOnlyHotwater==2 && BaseActivity.homeStates.hotwaterUnit==1)
			    {
		    		View v = (View)tabView.findViewById(R.id.insidetemp_heat_text).getParent();
		    		v.setVisibility(View.INVISIBLE);
			    	
			    	// The range is narrowed to 0..1 after the earlier slider setup, so this branch
			    	// overrides the homeStates range set above.
			    	customSlider.minValue = 0;
			    	customSlider.maxValue = 1;
					customSlider.refreshUI(customSlider.maxValue);
					
					tabView.findViewById(R.id.btn_heat_save1).setVisibility(View.INVISIBLE);
					tabView.findViewById(R.id.btn_heat_save2).setVisibility(View.INVISIBLE);
				}
			}
		}

	}
	
	@Override
	public void onClick(View view) {
		
		switch(view.getId())
		{
			case R.id.btnHotwater1:
			case R.id.btnHotwater2:
			case R.id.btnHotwater3:
			case R.id.btnHotwater4:
			case R.id.btnHotwater5:
			case R.id.btnHotwater6:
				
				// Single selection: every level button is cleared and then only the pressed one is
				// selected. Nothing is sent until save is pressed.
				for(int i:resId)
				{
					tabView.findViewById(i).setSelected(false);
				}				
				
				view.setSelected(true);
				return;
			
			case R.id.btn_heat_save1:
			case R.id.btn_heat_save2:
				
				// Nothing happens unless the power button is selected; break leaves the switch
				// without a dialog.
				boolean isPower = tabView.findViewById(R.id.btn_heat_power).isSelected();
				if(!isPower)
					break;	
				
				
				// The slider value is the default. In level mode it is replaced by the first
				// selected button's level, so btnHotwater4 gives 4; if no level button is
				// selected, the slider value is kept.
				float setupTemp = customSlider.revValue;
				
				String message = String.format(getActivity().getString(R.string.txt_hotwater_content), setupTemp);
				if(BaseActivity.homeStates.hotwaterUnit==4)
				{
					for(int i=0;i<resId.length;i++)
					{
						View v = tabView.findViewById(resId[i]);
						if(v.isSelected())
						{
							setupTemp = i+1;
							break;
						}
					}
					
					message = String.format(getActivity().getString(R.string.btn_heat_save1), (int)setupTemp);
				}
				
				
				AlertDialog.Builder alertDialog = Utils.getOSDefaultDialog(getActivity());
							
				alertDialog.setTitle(R.string.txt_hotwater_title);
				// Copied into a final local so the listener sends the value seen when the dialog
				// was built.
				final float hotwaterTemp = setupTemp;
				
				alertDialog.setMessage(message);
				
				alertDialog.setPositiveButton(R.string.popup_title_noti, new DialogInterface.OnClickListener() {									
					public void onClick(DialogInterface dialog, int which) {						
						
						// PROCESS_START goes to the common handler after 100 ms, and updateTimer is
						// posted again after 10 s so the state is reloaded once the device has
						// answered.
						activity.m_CommonHandler.sendMessageDelayed(Message.obtain(activity.m_CommonHandler, BaseActivity.PROCESS_START), 100L);
						AWSRequestControlMode = "hotwater-temperature";
						
						AWSRequestParam.clear();
						// Each non-null command sender gets its own freshly filled list holding
						// only the temperature, so both may receive the request.
						if(BaseActivity.commands1st != null) {
							AWSRequestParam.add(hotwaterTemp);
							BaseActivity.commands1st.requestControl(AWSRequestControlMode,AWSRequestParam);
						}
						
						if(BaseActivity.commands2nd != null){
							AWSRequestParam.clear();
							AWSRequestParam.add(hotwaterTemp);
							BaseActivity.commands2nd.requestControl(AWSRequestControlMode,AWSRequestParam);
						}
						
						activity.m_CommonHandler.postDelayed(activity.updateTimer, 10000L);			
					}
				});
				alertDialog.setNegativeButton(R.string.cancle, null);									
				alertDialog.setCancelable(false);
				
				alertDialog.show();
				
				break;
				
			case R.id.btnPlus:
				customSlider.goPlus();
				return;
				
			case R.id.btnMinus:
				customSlider.goMinus();
				return;	
			case R.id.Btn_only_hotwater:
			case R.id.btn_hotwater_lcn:
				
				isPower = tabView.findViewById(R.id.btn_heat_power).isSelected();
				if(!isPower)
					break;	
				
				// A button that is already selected opens no dialog, so the current mode is not
				// requested again.
				if(view.isSelected())
					break;
				
				alertDialog = Utils.getOSDefaultDialog(getActivity());
				
				alertDialog.setTitle(R.string.hotwater_title);
				alertDialog.setMessage(R.string.hotwater_content);
				alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AWSRequestParam.clear();

						
						activity.m_CommonHandler.sendMessageDelayed(Message.obtain(activity.m_CommonHandler, BaseActivity.PROCESS_START), 100L);
						AWSRequestControlMode = "only-hotwater";
						
						if(BaseActivity.commands1st != null) {							
							// commands1st gets no parameters. commands2nd gets [2] for thingsType
							// "011" and null otherwise.
							BaseActivity.commands1st.requestControl(AWSRequestControlMode,null);
						}
										  
						if(BaseActivity.commands2nd != null){	
							if(BaseActivity.homeStates.thingsType.equals("011")) {
								AWSRequestParam.add(2);
								BaseActivity.commands2nd.requestControl(AWSRequestControlMode, AWSRequestParam);
							} else {
								BaseActivity.commands2nd.requestControl(AWSRequestControlMode, null);
							}
						}
						
						activity.m_CommonHandler.postDelayed(activity.updateTimer, 10000L);
					}
				});
				
				alertDialog.setNegativeButton(R.string.cancle, null);
				
				alertDialog.setCancelable(false);	   
				alertDialog.show();
			
				break;
				
			case R.id.btn_fast_hotwater: 

				isPower = tabView.findViewById(R.id.btn_heat_power).isSelected();
				if(!isPower)
					break;	
				
				if(view.isSelected())
					break;
				
				alertDialog = Utils.getOSDefaultDialog(getActivity());
				
				alertDialog.setTitle(R.string.boost_water_title);
				alertDialog.setMessage(R.string.boost_water_content);
				alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AWSRequestParam.clear();

						activity.m_CommonHandler.sendMessageDelayed(Message.obtain(activity.m_CommonHandler, BaseActivity.PROCESS_START), 100L);
						AWSRequestControlMode = "boost-hotwater";
						
						if(BaseActivity.commands1st != null) {
							BaseActivity.commands1st.requestControl(AWSRequestControlMode,null);
						}
						
						if(BaseActivity.commands2nd != null){
							if(BaseActivity.homeStates.thingsType.equals("011")) {
								AWSRequestParam.add(2);
								BaseActivity.commands2nd.requestControl(AWSRequestControlMode,AWSRequestParam);
							} else {
								// For types other than "011", the value depends on the button's
								// selection when the dialog is confirmed: 2 if it is unselected, 1
								// if it is selected.
								if(!view.isSelected()) {
									AWSRequestParam.add(2);
								} else {
									AWSRequestParam.add(1);
								}
								BaseActivity.commands2nd.requestControl(AWSRequestControlMode,AWSRequestParam);
							}
						}
			
						activity.m_CommonHandler.postDelayed(activity.updateTimer, 10000L);
					}
				});
				
				alertDialog.setNegativeButton(R.string.cancle, null);
				
				alertDialog.setCancelable(false);	   
				alertDialog.show();
			
				break;

		}

	}

	/**
	 * Applies the same single-selection rule as the level cases in onClick to the given view.
	 */
	public void btnWaterLevel(View button) {
		for(int i:resId)
		{
			tabView.findViewById(i).setSelected(false);
		}
		button.setSelected(true);
	}
}
