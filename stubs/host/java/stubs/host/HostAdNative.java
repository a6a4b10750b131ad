// Stand-in for the host's ad SDK answering a splash request: a plain placeholder ad view
// holding a 广告 label and a skip control; onError when the slot has no code id.
package stubs.host;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

public class HostAdNative implements TTAdNative {
    private final Context context;

    public HostAdNative(Context context) {
        this.context = context;
    }

    @Override
    public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adSlot.getCodeId() == null || adSlot.getCodeId().isEmpty()) {
                listener.onError(40006, "no code id");
            } else {
                listener.onSplashAdLoad(new SplashAd());
            }
        });
    }

    private class SplashAd implements TTSplashAd {
        private final FrameLayout view = new FrameLayout(context);
        private AdInteractionListener listener;

        SplashAd() {
            view.setBackgroundColor(Color.rgb(0x30, 0x3F, 0x9F));
            TextView label = new TextView(context);
            label.setText("广告");
            label.setTextColor(Color.WHITE);
            view.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.START));
            TextView skip = new TextView(context);
            skip.setText("跳过");
            skip.setTextColor(Color.WHITE);
            // Only a click on the skip label reaches the listener, as onAdSkip. The real SDK's
            // splash ad also reports onAdShow, onAdClicked and onAdTimeOver, which this one never
            // sends.
            skip.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdSkip();
                }
            });
            view.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }

        @Override
        public View getSplashView() {
            return view;
        }

        @Override
        public void setSplashInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }
    }
}
