/*
 * ImageLoader backed by Fresco. initialize sets up the global pipeline once per process, and load
 * binds a URL to a view through a new controller. The pipeline decodes to ARGB_8888 with
 * downsampling enabled, and it logs every request through RequestLoggingListener.
 */
package qimo.qiyi.cast.ui.view.seekview;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.common.logging.FLog;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;

import java.util.HashSet;
import java.util.Set;

import org.velreren.android.corejar.debug.DebugLog;

public class FrescoImageLoader extends ImageLoader {

    public FrescoImageLoader(Context context) {
        this.context = context;
    }

    @Override
    public void initialize() {
        if (!Fresco.hasBeenInitialized()) {
            // The application context is kept so that the pipeline does not hold on to an
            // Activity.
            context = context.getApplicationContext();
            FLog.setMinimumLoggingLevel(DebugLog.isDebug() ? FLog.VERBOSE : 8);
            Set<RequestListener> requestListeners = new HashSet<>();
            requestListeners.add(new RequestLoggingListener());
            ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context).setRequestListeners(requestListeners).setBitmapsConfig(Bitmap.Config.ARGB_8888).setDownsampleEnabled(true).build();
            Fresco.initialize(context, config);
        }

    }
    @Override
    public void load(CastDraweView view, String url) {
        // attach acts only when no context was stored; it then takes the view's context and
        // initializes.
        super.attach(view.getContext());
        DraweeController dc = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(url).build();
        view.setController(dc);
    }

    public static void loadResource(SimpleDraweeView view, int rid) {
        // Builds a resource URI for the ID and autoplays animated images.
        DraweeController dc = Fresco.newDraweeControllerBuilder().setCallerViewContext(view.getContext()).setAutoPlayAnimations(true).setUri(UriUtil.getUriForResourceId(rid)).build();
        view.setController(dc);
    }
}
