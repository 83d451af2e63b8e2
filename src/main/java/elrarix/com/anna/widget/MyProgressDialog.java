/*
 * A dialog that shows a loading message beside an animated image, built from a fixed layout and
 * style by createDialog, with the animation running only while the dialog window has focus.
 */
package elrarix.com.anna.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import elrarix.com.anna.R;

public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Content is set here, so the views that setMsg and onWindowFocusChanged look up exist only in
     * dialogs built by this method; the window is centred.
     */
    public static MyProgressDialog createDialog(Context context){
        MyProgressDialog dialog = new MyProgressDialog(context,R.style.dialog);
        dialog.setContentView(R.layout.myprogressdialog);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }

    /**
     * Returns the dialog for chaining; does nothing if the layout has no such text view.
     */
    public MyProgressDialog setMsg(String strMessage){
        TextView tvMsg = (TextView)this.findViewById(R.id.loading_msg);
        if (tvMsg != null){
            tvMsg.setText(strMessage);
        }
        return this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ImageView imageView = (ImageView) findViewById(R.id.loadingImg);
        // The image's background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable loadingAnimation = (AnimationDrawable) imageView.getBackground();

        if (hasFocus){
            if (loadingAnimation != null){
                loadingAnimation.start();
            }
        }else {
            if (loadingAnimation != null){
                loadingAnimation.stop();
            }
        }
    }
}
