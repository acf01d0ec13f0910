package com.dornenex.es.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dornenex.es.constant.BluetoolUtil;

import java.util.Set;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public synchronized void onReceive(Context context, Intent intent) {
    	if(BluetoolUtil.mChatService!=null&&BluetoolUtil.mChatService.getState()!=BluetoothChatService.STATE_CONNECTED&&BluetoolUtil.mBluetoothAdapter!=null){
    		final Set<BluetoothDevice> pairedDevices = BluetoolUtil.mBluetoothAdapter.getBondedDevices();//已配对的设备
    		if(pairedDevices.size()>0){
				//有已经配对的设备
    			new Thread(new Runnable() {
    				@Override
    				public void run() {
    					for (BluetoothDevice device : pairedDevices) {
    						String name = device.getName();
    						// Only bonded devices whose name contains "scale", in any case, are
    						// tried.
    						if(name==null||!name.toLowerCase().contains("scale")){
    							continue;
    						}
                            Log.e("test","连接........."+device.getName()+"_"+device.getAddress());
                            // The first device that passes connectTest gets the connect call. The
                            // loop then ends even if connect throws, because the exception is
                            // ignored.
                            if(BluetoolUtil.mChatService.connectTest(device)){
                               try{
                            	   BluetoolUtil.mChatService.connect(device, true);
                               }catch(Exception ex){}
                               break;
                            }
						}
    				}
				}).start();
    			
			}
    	
    	}
	}
}
