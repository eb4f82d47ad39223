/*
 * Builds the dialogs a file-list row uses to preview, open, rename and edit files, each tied to
 * the Context of the row's view. manageUnknownFile is the entry point. A file under 100000 bytes
 * is shown as text with Copy, Edit and "Open as" buttons, and a larger one goes straight to
 * OpenAsDialog. OpenAsDialog lets the user pick a MIME family and passes it to openWithDialog,
 * which fires an ACTION_VIEW intent. Rename and save both end by starting ExplorerActivity again
 * so the list is rebuilt from disk.
 */
package com.brarevio.explorer;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.content.FileProvider;
import android.text.ClipboardManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class ApplicationHelper {

    //Opens file with "open as" dialog. Content doesn't matter
    public static void OpenAsDialog(ExplorerAdapter.MyViewHolder holder,File file,SharedPreferences prefs) {
        AlertDialog.Builder abt = new AlertDialog.Builder(holder.itemView.getContext());
        TextView textButton = new TextView(holder.itemView.getContext());
        TextView imageButton = new TextView(holder.itemView.getContext());
        TextView videoButton = new TextView(holder.itemView.getContext());
        TextView audioButton = new TextView(holder.itemView.getContext());
        textButton.setText("Text");
        imageButton.setText("Image");
        videoButton.setText("Video");
        audioButton.setText("Audio");
        textButton.setTextSize(20);
        imageButton.setTextSize(20);
        audioButton.setTextSize(20);
        videoButton.setTextSize(20);
        textButton.setPadding(0, 0, 0, 20);
        imageButton.setPadding(0, 0, 0, 20);
        audioButton.setPadding(0, 0, 0, 20);
        videoButton.setPadding(0, 0, 0, 20);
        textButton.setTextColor(Color.WHITE);
        imageButton.setTextColor(Color.WHITE);
        audioButton.setTextColor(Color.WHITE);
        videoButton.setTextColor(Color.WHITE);
        // The four choices are stacked vertically in one padded layout that forms the whole dialog
        // body; the dialog has no title or buttons, and nothing in the listeners dismisses it.
        LinearLayout ll = new LinearLayout(holder.itemView.getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(20, 20, 20, 20);
        ll.addView(textButton);
        ll.addView(imageButton);
        ll.addView(videoButton);
        ll.addView(audioButton);
        abt.setView(ll);
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWithDialog(holder,
                        prefs.getString("CurrentPath","/")+file.getName(),
                        "text/*");
            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWithDialog(holder,
                        prefs.getString("CurrentPath","/")+file.getName(),
                        "image/*");
            }
        });
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWithDialog(holder,prefs.getString("CurrentPath","/")+file.getName(),
                        "video/*");
            }
        });
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWithDialog(holder, prefs.getString("CurrentPath","/")+file.getName(),
                        "audio/*");
            }
        });
        abt.show();
    }
    /**
     * path is a file system path and type the MIME type handed to the viewer; the read grant flag
     * lets the receiving app read the content URI carried by this intent.
     */
    public static void openWithDialog(ExplorerAdapter.MyViewHolder holder,String path,String type){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The viewer gets a content:// address that the manifest's FileProvider serves, as a
        // file:// address may not leave the app.
        intent.setDataAndType(FileProvider.getUriForFile(holder.itemView.getContext(), "com.brarevio.explorer.fileprovider", new File(path)), type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // If no installed app handles ACTION_VIEW for this type, startActivity throws
            // ActivityNotFoundException and the user gets a short toast instead of a crash.
            holder.itemView.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(holder.itemView.getContext(), "No app can open this file", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The typed name goes unchanged to Methods.rename along with path. The dialog has no cancel
     * button, so dismissing it leaves the file untouched, and only Rename triggers the reload of
     * ExplorerActivity.
     */
    public static void renameDialog(ExplorerAdapter.MyViewHolder holder,String path){
        final EditText editText = new EditText(holder.itemView.getContext());
        AlertDialog.Builder ab= new AlertDialog.Builder(holder.itemView.getContext());
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setTextColor(Color.WHITE);
        ab.setView(editText);
        ab.setTitle("New name");
        ab.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Methods.rename(path,editText.getText().toString());
                Intent intent = new Intent(holder.itemView.getContext(), ExplorerActivity.class);
                holder.itemView.getContext().startActivity(intent);
            }
        });
        ab.show();

    }
    public static void manageUnknownFile(final File file,final ExplorerAdapter.MyViewHolder holder,final SharedPreferences prefs){
        // Files of 100000 bytes or more skip the text preview; for example, a 250000-byte file
        // opens OpenAsDialog directly.
        if(file.length()<100000) {
            final AlertDialog.Builder readDialog = new AlertDialog.Builder(holder.itemView.getContext());
            readDialog.setTitle(file.getName());
            String[] fileText = Methods.LoadNR(file);
            String message = "";
            // Each line from LoadNR gets a trailing newline, so ["a","b"] becomes "a\nb\n"; an
            // empty array gives an empty message.
            for (String line : fileText) {
                message += line + "\n";
            }
            // A final copy lets the anonymous listeners below capture the joined text.
            final String fm=message;
            readDialog.setMessage(message);
            readDialog.setNegativeButton("Copy text", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Uses the older android.text.ClipboardManager, whose setText places the
                    // preview text on the clipboard as plain text.
                    ClipboardManager clipboard = (ClipboardManager) holder.itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(fm);
                }
            });
            readDialog.setNeutralButton("Edit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The editor starts from the previewed text fm rather than a fresh read of the
                    // file, and it only offers Save.
                    final AlertDialog.Builder sb=new AlertDialog.Builder(readDialog.getContext());
                    final EditText content = new EditText(readDialog.getContext());
                    content.setText(fm);
                    content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    sb.setTitle("Content");
                    sb.setView(content);
                    sb.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // As in OpenAsDialog, the target comes from the "CurrentPath"
                            // preference plus the name, not from the File passed in, so it names
                            // the same file only when that preference holds the file's folder.
                            File nf = new File(prefs.getString("CurrentPath", "/") + file.getName());
                            Methods.SaveNR(nf, content.getText().toString());
                            sb.getContext().startActivity(new Intent(sb.getContext(),ExplorerActivity.class));
                        }
                    });
                    sb.show();
                }
            });
            readDialog.setPositiveButton("Open as", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OpenAsDialog(holder, file, prefs);
                }
            });
            readDialog.show();
        }else{
            OpenAsDialog(holder, file, prefs);
        }
    }
}
