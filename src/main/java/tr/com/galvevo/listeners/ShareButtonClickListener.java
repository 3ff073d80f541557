/*
 * Validates the share dialog and starts sharing the file through FileManager.shareFile. Each click
 * rebuilds a share message from the description, password and expiry boxes. If the password
 * checkbox is on, the two password boxes must match before sharing. Results other than a started
 * share are reported by toasts, and the error labels are hidden in every branch.
 */
package tr.com.galvevo.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.manager.FileManager;
import tr.com.galvevo.model.NimbusFile;

public class ShareButtonClickListener implements  View.OnClickListener {
	private String shareMessage;
	private String failureMsg;
	Activity activity;
	EditText descText;
	EditText passwordText;
	EditText passwordAgainText;
	EditText validDateText;
	View contents;
	AlertDialog dialog;
	CheckBox passCheck;
	NimbusFile file;
	
	public ShareButtonClickListener(NimbusFile file, Activity activity, View contents) {
		this.contents = contents;
		this.file=file;
		this.descText=(EditText) contents.findViewById(R.id.desc_edit_text);
		this.passwordText= (EditText) contents.findViewById(R.id.file_pass_edit_text);
		this.passwordAgainText= (EditText) contents.findViewById(R.id.file_pass_again_edit_text);
		this.validDateText= (EditText)contents.findViewById(R.id.file_valid_date_text);
		this.activity=activity;
		this.passCheck=(CheckBox) contents.findViewById(R.id.withPassword);
		// Default text, overwritten by the specific message before each password toast.
		this.failureMsg=activity.getString(R.string.share_failure);
	}

	public void onClick(View v) {
		TextView passError= (TextView) contents.findViewById(R.id.pass_doesnt_match);
		TextView passIsEmpty= (TextView) contents.findViewById(R.id.pass_isnot_here);
		// Reset on each click so that a second tap doesn't append the lines again.
		shareMessage = "";
		// Each non-empty box adds one labelled line, so a description and a password give two
		// lines and an empty box adds none.
		if(descText.getText().toString()!= null && !descText.getText().toString().isEmpty())
			shareMessage+="Paylaşım Mesajı: "+descText.getText().toString()+"\n";
		if(passwordText.getText().toString()!= null && !passwordText.getText().toString().isEmpty())
			shareMessage+="Paylaşım Şifresi: "+passwordText.getText().toString()+"\n";
		if(validDateText.getText().toString()!= null && !validDateText.getText().toString().isEmpty())
			shareMessage+="Paylaşımın sona erme tarihi: "+validDateText.getText().toString()+"\n";
		if(passCheck.isChecked()){
			// Only two empty boxes count as no password. One empty box and one filled, such as
			// "abc" and "", fail the equality test below and get the mismatch toast. In both
			// failing cases the share dialog stays open for another try.
			if(passwordText.getText().toString().equals("") && passwordAgainText.getText().toString().equals("")){
				passIsEmpty.setVisibility(View.GONE);
				passError.setVisibility(View.GONE);
				failureMsg=activity.getString(R.string.pass_doesnt_entered);
				Toast.makeText(activity, failureMsg, Toast.LENGTH_LONG).show();
			} else {
				passIsEmpty.setVisibility(View.GONE);
				if(!passwordText.getText().toString().equals(passwordAgainText.getText().toString())){
					passError.setVisibility(View.GONE);
					failureMsg=activity.getString(R.string.invalid_password_toast);
					Toast.makeText(activity, failureMsg, Toast.LENGTH_LONG).show();
				}
				else{
					// As without a password, the progress dialog shows only when the share started,
					// else a toast says why; the share dialog is always closed.
					// The expiry date comes from the static ValidDateClickListener.validityDate,
					// not from validDateText.
					FileManager.FileOperationResult fileOperationResult=FileManager.INSTANCE.shareFile(this.file, passwordText.getText().toString(), shareMessage, ValidDateClickListener.validityDate,"");
					// Unlike the switch below, every result other than STARTED gets a toast, using
					// the progress text for anything but a missing connection.
					if(fileOperationResult == FileManager.FileOperationResult.STARTED)
						ContextMenuClickListener.shareFileProgressDialog= ProgressDialog.show(activity, "",activity.getString(R.string.share_progress), false, true);
					else
						Toast.makeText(this.activity, activity.getString(fileOperationResult == FileManager.FileOperationResult.NO_INTERNET_CONNECTION ? R.string.no_network_connection_toast : R.string.share_progress), Toast.LENGTH_LONG).show();
					passError.setVisibility(View.GONE);
					ContextMenuClickListener.shareDialog.dismiss();
				}
			}
		}
		else {
			// Shares with an empty password. A WAITING result gets the progress text as a toast
			// rather than a dialog, and any result other than STARTED, WAITING or no connection
			// shows nothing.
			FileManager.FileOperationResult fileOperationResult=FileManager.INSTANCE.shareFile(this.file,"", shareMessage, ValidDateClickListener.validityDate,"");
			switch (fileOperationResult) {
			case STARTED:
				ContextMenuClickListener.shareFileProgressDialog= ProgressDialog.show(activity, "",activity.getString(R.string.share_progress), false, true);
				break;
			case WAITING:
				Toast.makeText(this.activity, activity.getString(R.string.share_progress), Toast.LENGTH_LONG).show();
				break;
			case NO_INTERNET_CONNECTION:
				Toast.makeText(this.activity,activity.getString(R.string.no_network_connection_toast), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			ContextMenuClickListener.shareDialog.dismiss();
		}
	}
}
