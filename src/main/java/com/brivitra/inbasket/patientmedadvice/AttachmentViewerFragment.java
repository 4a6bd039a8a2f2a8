/*
 * Shows one attachment image with its comment. The attachment arrives through the fragment
 * arguments. When the view is created, the fragment shows the image directly if its bytes are
 * already present; otherwise it shows a progress bar and sends a media request whose result comes
 * back to processImageLoad. Images are decoded at the screen's size. Decode and load failures go
 * to an optional host listener, which is found on attach and cleared on detach.
 */
package com.brivitra.inbasket.patientmedadvice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.haiku.android.text.ImageUtils;
import com.brivitra.inbasket.InBasketIds;
import com.brivitra.inbasket.InBasketLayouts;
import com.brivitra.inbasket.InbasketResourceIds;
import app.messages.LegacyServerCommand;

public class AttachmentViewerFragment extends BaseFragment
{
    private Attachment attachment;
    private AttachmentViewerListener listener;
    private ImageView imageView;
    private TextView commentText;

    /**
     * Returns null for a null or unsupported attachment, so callers must handle having no
     * arguments. Otherwise the attachment is stored serialized under the same key that
     * onCreateSecure reads back.
     */
    public static Bundle createArguments(Attachment attachment)
    {
        if(attachment == null || !attachment.isSupportedType())
            return null;

        Bundle args = new Bundle();
        args.putSerializable("Attachment", attachment);
        return args;
    }

    /**
     * Does nothing when there are no image bytes or the type is unsupported. The image is decoded
     * using the display's height and width. Out-of-memory and null-bitmap results are reported to
     * the listener, when one is attached, and showContent is not reached on those paths.
     */
    protected void showImage()
    {
        if(attachment.getImageData() == null || !attachment.isSupportedType())
            return;

        Bitmap attachedImage;

//PREPARE THE DISPLAY SIZE
        WindowManager wm = (WindowManager) getHostActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        try
        {
            attachedImage = ImageUtils.decodeScaledBitmap(attachment.getImageData(), metrics.heightPixels, metrics.widthPixels);
        }
        catch(OutOfMemoryError ex)
        {
            String tag = AttachmentViewerFragment.class.getSimpleName();
            Log.e(tag, "OOME while decoding displaying bitma " + ex);

            if(listener != null)
                listener.showErrorMessage(getString(InbasketResourceIds.image_out_of_memory));

            return;
        }

        if(attachedImage == null)
        {
            if(listener != null)
                listener.showErrorMessage(getString(InbasketResourceIds.image_load_failed));

            return;
        }

        // Only a successful decode reaches here; it reveals the image and comment and switches to
        // the content view.
        imageView.setImageBitmap(attachedImage);
        imageView.setVisibility(View.VISIBLE);
        commentText.setText(attachment.getComment());
        showContent();
    }

    /**
     * Does nothing when attachment is not set. It is called from onViewCreated and from onRefresh. It shows the
     * progress bar, then asks the server for the media by the attachment's name, with an empty
     * second request argument and connection errors suppressed. The handler below carries the same
     * service name.
     */
    public void requestImage()
    {
        if(attachment == null)
            return;

        showProgressBar();
        Attachment.MediaRequest request = new Attachment.MediaRequest(attachment.getName(), "");
        Command<Attachment.MediaRequest, Attachment.MediaResponse> command = new LegacyServerCommand<Attachment.MediaRequest, Attachment.MediaResponse>(
                getEpicConnection(), "urn:epicsystems-com:EpicOnHand.2011-05.Services.Binary.GetMediaByName", request, Attachment.MediaResponse.class);
        command.setOptions(ConnectionOption.SuppressConnectionErrors);
        command.beginExecuteWithEvents(this);
    }

    /**
     * Looks up the host callback on attach. The callback may be null, so every use checks it
     * first.
     */
    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        listener = ActivityServiceLocator.findCallback(this, AttachmentViewerListener.class);
    }

    /**
     * Reads the attachment back from the arguments; when there are no arguments, attachment stays
     * null.
     */
    @Override
    public void onCreateSecure(Bundle savedInstanceState)
    {
        super.onCreateSecure(savedInstanceState);

        setTitle(InbasketResourceIds.attachment_title);

        Bundle args = getSecureArguments();
        if(args == null) return;
        attachment = (Attachment)args.getSerializable("Attachment");
    }

    /**
     * Inflates the viewer layout and keeps the image and comment views for showImage. The layout
     * is handed to the base class through setContentView, and the view the base class builds is
     * returned.
     */
    @Override
    public View onCreateView(LayoutInflater i_Inflater, ViewGroup i_Container,
                             Bundle i_SavedInstanceState)
    {
        RelativeLayout view = (RelativeLayout)i_Inflater.inflate(InBasketLayouts.attachment_viewer, i_Container, false);
        imageView = (ImageView)view.findViewById(InBasketIds.attachment_image);
        commentText = (TextView)view.findViewById(InBasketIds.attachment_comment);
        setContentView(view);
        return super.onCreateView(i_Inflater, i_Container, i_SavedInstanceState);
    }

    /**
     * Drops the callback so no message is sent to a host that is no longer attached.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    /**
     * A refresh always fetches from the server again, even if image bytes are already held.
     */
    @Override
    public void onRefresh()
    {
        super.onRefresh();
        requestImage();
    }

    /**
     * Runs after onCreateView, so imageView and commentText exist before showImage uses them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if(attachment != null && attachment.getImageData() != null)
            showImage();
        else
            requestImage();
    }

    /**
     * On a command error, the base error display is used. When data arrives, the bytes are stored
     * on the attachment and then shown, so a later onViewCreated can show them without another
     * request. A response with no data reports a load failure to the listener, if one is attached.
     */
    @ServiceName(name = "urn:epicsystems-com:EpicOnHand.2011-05.Services.Binary.GetMediaByName")
    public void processImageLoad(Command<Attachment.MediaRequest, Attachment.MediaResponse> command)
    {
        if(command.hasError())
        {
            showError(command.getError());
            return;
        }

        if(command.getResponse() != null && command.getResponse().getData() != null)
        {
            Attachment.MediaResponse response = command.getResponse();
            attachment.setImageData(response.getData());
            showImage();
        }
        else if(listener != null)
        {
            listener.showErrorMessage(getString(InbasketResourceIds.image_load_failed));
        }
    }


    public interface AttachmentViewerListener
    {
        void showErrorMessage(String error);
    }
}
