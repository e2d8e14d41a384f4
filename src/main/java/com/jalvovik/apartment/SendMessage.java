/*
 * Lets the user type a name and a message and hands both to OtherPreferenceIntentService under the
 * "Send_Feedback_Message" action. The heading comes from the "heading" intent extra, and the info
 * line joins a string resource with the app name. On send, both trimmed fields must be non-empty
 * and a connection present. The service is started and the activity is left at once. Then, 2000 ms
 * later, a Handler reads the FEEDBACK_SENT preference and shows a success or failure toast.
 */
package com.jalvovik.apartment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalvovik.apartment.services.OtherPreferenceIntentService;
import com.jalvovik.apartment.utils.Utility;

public class SendMessage extends AppCompatActivity {

    private static final String TAG = "SendMessage";
    String messageBody,messageName;
    EditText etName,etMessage;
    Button btnSend;
    TextView heading,info;
    String subCategoryName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is initialized before the layout is inflated.
        Fresco.initialize(getApplicationContext());
        setContentView(R.layout.activity_feedback);
        etName = ( EditText ) findViewById(R.id.input_name_email);
        etMessage = ( EditText ) findViewById(R.id.input_message);
        btnSend = ( Button ) findViewById(R.id.btnSend);
        heading = ( TextView ) findViewById(R.id.textViewHeading);
        info = ( TextView ) findViewById(R.id.textViewInfo);
        subCategoryName = getIntent().getStringExtra("heading");

        heading.setText(subCategoryName);
        // The description and the app name are joined directly, with no separator added between
        // them.
        String community_feedback_desc = getResources().getString(R.string.message_feedback_desc) + getResources().getString(R.string.app_name);
        info.setText(community_feedback_desc);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageName=etName.getText().toString().trim();
                messageBody=etMessage.getText().toString().trim();

                // Both fields are trimmed first, so a field holding only spaces counts as empty
                // and gets the "fill all the fields" toast.
                if(messageBody.length()>0 && messageName.length()>0){
                    if(Utility.isConnectingToInternet(getApplicationContext())) {
                        Intent intent = new Intent(SendMessage.this, OtherPreferenceIntentService.class);
                        intent.setAction("Send_Feedback_Message");
                        intent.putExtra("messageBody", messageBody);
                        intent.putExtra("name", messageName);
                        startService(intent);
                        // The service stores its result in the "feedbackSent" preference
                        Handler h = new Handler();
                        // The result is checked after a fixed 2000 ms. If the service has not
                        // written the preference by then, the value read is whatever was stored
                        // earlier, or false if nothing was.
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Only the application context is used in here, because by the
                                // time this runs the activity has already been left by
                                // onBackPressed below.
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                boolean sendFeedbackResult = settings.getBoolean(QuickstartSharedPreferences.FEEDBACK_SENT, false);

                                if (sendFeedbackResult) {
                                    Toast.makeText(getApplicationContext(), "Your message has been sent successfully", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Your message has not been sent successfully. Please try again.", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }, 2000);
                        // Leaves right after starting the service, before the delayed check runs.
                        onBackPressed();
                    }else{
                        Utility.NonetworkToastMessage(getBaseContext());
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(), "Please fill all the fields and then click on send", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
