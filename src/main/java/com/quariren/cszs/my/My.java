/*
 * Builds the member profile tab. It inflates its layout once, wires the rows and the avatar to
 * this fragment's click handler, then fetches member info from the server and fills in the name,
 * counts, account type, star rating and avatar. onCreateView caches the view tree in rootView.
 * onActivityCreated sets the title and calls load, whose callback writes into views bound earlier,
 * so load must run after the view exists. Row taps open other screens. An avatar tap offers camera
 * or gallery, and both start the request on the host activity with codes 1002 and 1001, so results
 * return to the activity, not to this fragment.
 */
package com.quariren.cszs.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.quariren.cszs.App;
import com.quariren.cszs.MainTabActivity;
import com.quariren.cszs.NormalFragment;
import com.quariren.cszs.R;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.v2.RechargeActivity;
import com.quariren.cszs.v2.TXActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zj.foot_city.BaseWebview;
import com.zj.foot_city.view.WhiteStarBar;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/********************************************
 * 功能说明：我的
 ********************************************/
public class My extends NormalFragment implements View.OnClickListener {

    /**
     * Inflated on the first onCreateView and kept for later calls, so every view field bound below
     * stays valid while this fragment instance lives.
     */
    private View rootView;

    private LinearLayout account_lay, mymoney_lay, mysale_lay, cz_lay, mydeposit_lay, mycash_lay,setup_lay,guide_lay, call_lay;

    /**
     * Header block whose height is set in code from the screen width rather than taken from the
     * layout.
     */
    private LinearLayout my_user_bg;

    TextView tv_account_type;


    /**
     * Shows half of the cre value from the server; see load.
     */
    WhiteStarBar room_ratingbar;

    /**
     * mkn shows tolm, copn shows toln and nik shows the nickname, all filled by load.
     */
    TextView mkn,copn,nik,dyq,wdsc;

    /**
     * Avatar: a tap opens the photo source dialog, and load replaces its image once the remote
     * picture has decoded.
     */
    BootstrapCircleThumbnail thumbnailThree;

    /**
     * These two rows get their own listeners in onCreateView instead of going through onClick.
     */
    private LinearLayout brdd_lay,brsr_lay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate and bind only on the first call; later calls reuse the cached tree together with
        // the listeners already attached.
        if (rootView == null) {
            // Inflating without a parent ignores the root element's layout_ attributes; the
            // container supplies the layout params when it attaches the view.
            rootView = inflater.inflate(R.layout.my, null);


            my_user_bg = (LinearLayout) rootView.findViewById(R.id.my_user_bg);

            account_lay = (LinearLayout) rootView.findViewById(R.id.account_lay);
            mymoney_lay = (LinearLayout) rootView.findViewById(R.id.mymoney_lay);
            cz_lay = (LinearLayout) rootView.findViewById(R.id.cz_lay);
            mydeposit_lay = (LinearLayout) rootView.findViewById(R.id.mydeposit_lay);
            mysale_lay = (LinearLayout) rootView.findViewById(R.id.mysale_lay);
            mycash_lay = (LinearLayout) rootView.findViewById(R.id.mycash_lay);
            brdd_lay = (LinearLayout) rootView.findViewById(R.id.brdd_lay);
            brdd_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), TodayOrderActivity.class));
                }
            });
            brsr_lay = (LinearLayout) rootView.findViewById(R.id.brsr_lay);
            brsr_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), TodayOrderActivity.class));
                }
            });
            setup_lay = (LinearLayout) rootView.findViewById(R.id.setup_lay);
            guide_lay = (LinearLayout) rootView.findViewById(R.id.guide_lay);
            call_lay = (LinearLayout) rootView.findViewById(R.id.call_lay);
            mkn = (TextView) rootView.findViewById(R.id.mkn);
            copn = (TextView) rootView.findViewById(R.id.copn);
            nik = (TextView) rootView.findViewById(R.id.nik);
            dyq = (TextView) rootView.findViewById(R.id.dyq);
            wdsc = (TextView) rootView.findViewById(R.id.wdsc);
            tv_account_type = (TextView) rootView.findViewById(R.id.tv_account_type);
            room_ratingbar = (WhiteStarBar) rootView.findViewById(R.id.room_ratingbar);
            thumbnailThree = (BootstrapCircleThumbnail) rootView.findViewById(R.id.thumbnailThree);
            // Passing this routes the tap to the id switch in onClick.
            thumbnailThree.setOnClickListener(this);

            dyq.setOnClickListener(this);
            wdsc.setOnClickListener(this);
            account_lay.setOnClickListener(this);
            mymoney_lay.setOnClickListener(this);
            cz_lay.setOnClickListener(this);
            mydeposit_lay.setOnClickListener(this);
            mysale_lay.setOnClickListener(this);
            mycash_lay.setOnClickListener(this);
            setup_lay.setOnClickListener(this);
            guide_lay.setOnClickListener(this);
            call_lay.setOnClickListener(this);

            // Height follows a 96 to 42 width-to-height ratio. Multiplying before dividing keeps
            // integer precision: a width of 1080 gives 1080*42/96 = 472, with 472.5 truncated.
            my_user_bg.setLayoutParams(new LinearLayout.LayoutParams(Configuration.SCWIDTH, Configuration.SCWIDTH * 42/96));

        }

        // A reused rootView may still be attached to the container from an earlier creation, and
        // Android refuses to add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTopText("我的");

        // Runs on every activity creation, after onCreateView has bound the views that the
        // callback fills.
        load();

    }

    /**
     * Fetches member info and fills the header. start shows a progress dialog, and both
     * processResp and fail dismiss it, so start has to run before either one for dialog to be set.
     */
    public void load() {
        new DataUtil().GetMemberInfo(new TaskCallback() {
            // Held per request, so each call dismisses only its own dialog.
            Dialog dialog;

            @Override
            public void start() {
                dialog = DialogUtil.showProgressDialog(getActivity(), "", "");
            }

            @Override
            public void processResp(String resp) {
                dialog.dismiss();
                try {
                    final JSONObject obj = new JSONObject(resp);
                    // result is read as a number and turned into text; only 0 counts as success,
                    // and any other code shows the data field as a message.
                    String result = obj.getInt("result") + "";
                    if (result.equals("0")) {
                        JSONObject data = obj.getJSONObject("data");
                        // Every field is read before any view is set, so a missing key throws
                        // JSONException and leaves all views as they were.
                        String img = data.getString("img");
                        String nik = data.getString("nik");
                        data.getString("acc");
                        String cre = data.getString("cre");
                        String toln = data.getString("toln");
                        String tolm = data.getString("tolm");
                        copn.setText(toln);
                        mkn.setText(tolm);
                        // My.this is required because the local nik string shadows the field of
                        // the same name.
                        My.this.nik.setText(nik);
                        tv_account_type.setText(data.getString("tpn"));
                        try {
                            // cre is halved for the star bar, so "7" becomes 3.5. A non-numeric
                            // value is logged and the bar keeps its previous rating.
                            float zf = Float.parseFloat(cre);
                            room_ratingbar.setRating(zf/2);
                        }catch (NumberFormatException e){
                            e.printStackTrace();
                        }


                        ((App)getActivity().getApplication()).loadImage(img, new ImageLoadingListener(){
                            @Override
                            public void onLoadingStarted(String u, View v){}

                            @Override
                            public void onLoadingFailed(String u, View v, FailReason t){}

                            @Override
                            public void onLoadingComplete(String u, View v, Bitmap b){
                                // Only a decoded bitmap replaces the avatar; failed or cancelled
                                // loads keep the current image.
                                if(b != null)
                                    thumbnailThree.setImage(b);

                            }

                            @Override
                            public void onLoadingCancelled(String u, View v){}
                        });

                    } else {
                        // On a non-zero result the data key holds a message string rather than an
                        // object.
                        Toast.makeText(getActivity(), obj.getString("data"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void fail() {
                // A network failure only closes the dialog; the views keep their earlier values.
                dialog.dismiss();
            }
        }, getActivity());
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the tapped view's id; ids not listed fall to default and do nothing.
        switch (view.getId()) {
            case R.id.thumbnailThree:
                doPickPhotoAction();
                break;
            case R.id.account_lay:
                // intent is declared in this first case and reused by the later ones, because all
                // cases share one switch scope.
                Intent intent = new Intent(this.getActivity(),EditAccount.class);
                startActivity(intent);
                break;
            case R.id.mymoney_lay:
                intent = new Intent(this.getActivity(),BalanceActivity.class);
                startActivity(intent);
                break;
            case R.id.wdsc:
                intent = new Intent(this.getActivity(),MyMark.class);
                startActivity(intent);
                break;
            case R.id.mycash_lay:
                intent = new Intent(this.getActivity(),TXActivity.class);
                startActivity(intent);
                break;
            case R.id.mysale_lay:
                intent = new Intent(this.getActivity(),MySaleActivity.class);
                startActivity(intent);
                break;
            case R.id.cz_lay:
                intent = new Intent(this.getActivity(),RechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.mydeposit_lay:
                intent = new Intent(this.getActivity(),MyDepositActivity.class);
                startActivity(intent);
                break;
            case R.id.call_lay:
                intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Uri data = Uri.parse("tel:" + Configuration.servicetel);
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.setup_lay:
                getActivity().startActivity(new Intent(getActivity(),SystemSetup.class));
                break;
            case R.id.guide_lay:
                // Passes the guide address and the title to the web screen as the url and title
                // extras.
                intent = new Intent(getActivity(), BaseWebview.class);
                intent.putExtra("url", Configuration.GUIDE);
                intent.putExtra("title", "操作指引");
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * Shows a two-item chooser. Item 0 takes a photo and item 1 picks from the gallery; either
     * choice closes the dialog before acting.
     */
    private void doPickPhotoAction() {
        Context context = getActivity();
        // Wrapping the activity in the platform light theme styles the dialog independently of the
        // app theme.
        Context dialogContext = new ContextThemeWrapper(context, android.R.style.Theme_Light);
        String cancel = "返回";
        String[] choices;
        choices = new String[2];
        choices[0] = "拍照";
        choices[1] = "从相册中选择";
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);

        final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle("头像设置");
        // Passing -1 means no item starts checked, so every tap is handled as a fresh choice.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                switch (which) {
                    case 0:
                        doTakePhoto();// 用户点击了从照相机获取
                        break;

                    case 1:
                        doPickPhotoFromGallery();// 从相册中去获取
                        break;
                }
            }
        });

        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * True only when external storage is mounted read-write; read-only or removed media return
     * false.
     */
    public boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Asks a camera app to write the full image to HEAD_DIR under fileName, creating the folder if
     * needed. Without mounted storage it shows a toast and starts nothing.
     */
    private void doTakePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (hasSdcard()) {
            String path = Configuration.HEAD_DIR;
            File file = new File(path);
            if (!file.exists())
                file.mkdirs();
            // With EXTRA_OUTPUT the camera saves into this file instead of returning a thumbnail,
            // so the picture is found at this path and not in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, MainTabActivity.fileName)));
            // Started on the activity, so request code 1002 reaches the activity's
            // onActivityResult rather than this fragment's.
            getActivity().startActivityForResult(intent, 1002);
        } else {
            Toast.makeText(getActivity(), "当前sdcard不可用!", Toast.LENGTH_SHORT).show();
        }
    }

    private void doPickPhotoFromGallery() {
        Intent i = new Intent(Intent.ACTION_PICK, null);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 1001 tells gallery results apart from camera results (1002) in the
        // activity.
        getActivity().startActivityForResult(i, 1001);
    }

}
