package jp.co.branenia.gentoshacomics.smartboys;

import android.content.Context;
import android.os.AsyncTask;

public class PushRegistration {
	
	AsyncTask<Void, Void, Void> task;
	Context context;

	//プッシュ通知設定
	public void register(Context context){
		this.context = context;
		com.google.android.gcm.GCMRegistrar.checkDevice(this.context);
		
		com.google.android.gcm.GCMRegistrar.checkManifest(this.context);
		
		 // Get GCM registration id
        final String registrationId = com.google.android.gcm.GCMRegistrar.getRegistrationId(this.context);
        
        // Check if regid already presents
        if (registrationId.equals("")) {
            // Registration is not present, register now with GCM
        	com.google.android.gcm.GCMRegistrar.register(this.context,new String[]{"YOUR_GCM_SENDER_ID"});
        } else {
            if (com.google.android.gcm.GCMRegistrar.isRegisteredOnServer(this.context)) {
                // Skips registration.
            } else {
                // Try to register again, but not in the UI thread.
            	final Context appContext = this.context;
                
                task = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        boolean registerd = ServerUtilities.register(appContext, registrationId);
                        
                        // Registration on the server failed
                        if(registerd == false){
                        	com.google.android.gcm.GCMRegistrar.unregister(appContext);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        task = null;
                    }

                };
                task.execute(null, null, null);
            }
        }		
	}

}
