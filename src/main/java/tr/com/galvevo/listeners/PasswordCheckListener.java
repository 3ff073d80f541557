/*
 * Shows or hides the password fields of a share dialog as the password checkbox changes, looking
 * up the error labels and both password boxes once in the constructor.
 */
package tr.com.galvevo.listeners;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import tr.com.galvevo.TurkTelekomBulut.R;

public class PasswordCheckListener implements CompoundButton.OnCheckedChangeListener{
	View passwordFields;
	TextView passError;
	TextView passIsEmpty;
	EditText passwordText;
	EditText passwordAgainText;
	
	public PasswordCheckListener(View passwordFields, View dialog){
		this.passwordFields=passwordFields;
		this.passError=(TextView) dialog.findViewById(R.id.pass_doesnt_match);
		this.passIsEmpty= (TextView) dialog.findViewById(R.id.pass_isnot_here);
		this.passwordText= (EditText) dialog.findViewById(R.id.file_pass_edit_text);
		this.passwordAgainText= (EditText) dialog.findViewById(R.id.file_pass_again_edit_text);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			passwordFields.setVisibility(View.VISIBLE);
			passwordText.requestFocus();
		} else{
			// Unchecking clears both boxes and hides the errors. This matters because
			// ShareButtonClickListener puts any non-empty password text into the share message
			// even when the box is unchecked.
			passError.setVisibility(View.GONE);
			passIsEmpty.setVisibility(View.GONE);
			passwordText.setText("");
			passwordAgainText.setText("");
			passwordFields.setVisibility(View.GONE);
		}
		
	}

}
