/*
 * Shows a modal dialog with a bare progress number and a cancel button while a video is saved.
 * setProgress puts the integer into Message.what and the Handler writes it to the text view on the
 * looper of the thread that built the dialog. Back, outside touches and all keys are blocked, so
 * the cancel button is the only way out, and dismiss clears any queued progress messages.
 */
package cn.renvalio.commonlib.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.renvalio.commonlib.R;
import cn.renvalio.commonlib.utils.DLog;

public class SaveVideoProgressDialog extends Dialog {

    private TextView progressTv;
    public SaveVideoProgressDialog(Context context, CallBack callBack) {
        super(context, R.style.save_video_progress_dialog_style);
        View view=LayoutInflater.from(getContext()).inflate(R.layout.save_video_progress_dialog_layout,null);
        progressTv=view.findViewById(R.id.text_percent);
        // Dismissal sits inside the null check, so with a null callback this button does nothing.
        view.findViewById(R.id.cancel).setOnClickListener(v->{
            if(callBack!=null){
                callBack.onCancel();
                dismiss();
            }
        });
        setContentView(view);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }


    public interface CallBack {
        void onCancel();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The number is shown without formatting, e.g. progress 42 shows "42".
            progressTv.setText(msg.what+"");
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing pending messages after dismissal stops a late setProgress from writing into a
        // closed dialog.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setProgress(int progress){
        DLog.i("lln","setProgress -- progress: "+progress);
        Message message=mHandler.obtainMessage();
        message.what=progress;
        mHandler.sendMessage(message);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //进度条显示的时候，拦截所有按键
        return true;
    }
}
