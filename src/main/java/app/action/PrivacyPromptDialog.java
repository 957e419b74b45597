/*
 * A popup that shows the privacy notice. It inflates its layout, builds text with tappable links
 * to the privacy policy and user agreement screens, and forwards the two buttons to a
 * PromptCallback. The constructor runs initContent, which wires everything, so the view fields are
 * ready once construction returns. The callback is supplied through setCallback; button taps
 * before that do nothing.
 */
package app.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.popup.BasePopupWindow;

import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.AgreementPromptActivity;
import com.britenix.ekou.activity.PrivacyPromptActivity;

public class PrivacyPromptDialog extends BasePopupWindow {
    public TextView promptContent;

    public Button positiveButton, denyButton;

    /**
     * Receives agree and deny taps. It may stay null, and then both buttons do nothing.
     */
    public PromptCallback callback;

    public PrivacyPromptDialog(final Context context) {
        super(context);
        initContent(context);
    }

    /**
     * Needs both buttons to be found by initContent first. The listeners read callback at tap
     * time, so calling setCallback after binding still works.
     */
    public final void bindClickListeners() {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAgree();
                }
            }
        });

        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onDeny();
                }
            }
        });
    }

    public final void initContent(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View contentView = inflater.inflate(R.layout.activity_warm_prompt, null);
        setContentView(contentView);

        promptContent = contentView.findViewById(R.id.warm_prompt_content);
        positiveButton = contentView.findViewById(R.id.positive_button);
        denyButton = contentView.findViewById(R.id.deny_button);


        promptContent.append("根据国家最新法规要求，更新了");
        // Tapping the privacy link opens PrivacyPromptActivity; the span draws in colorPrimary
        // with an underline.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, PrivacyPromptActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.colorPrimary));
                ds.setUnderlineText(true);
            }
        };

        SpannableString spannableString = new SpannableString(context.getString(R.string.user_privacy_protocol));
        // The span covers the whole link string, so every character of it is tappable.
        spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        promptContent.append(spannableString);

        promptContent.append(" " + context.getString(R.string.and_text) + " ");

        // The second link opens AgreementPromptActivity with show_button set to false, and is
        // styled like the first.
        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, AgreementPromptActivity.class);
                intent.putExtra("show_button", false);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.colorPrimary));
                ds.setUnderlineText(true);
            }
        };

        spannableString = new SpannableString(context.getString(R.string.user_agreement));

        // LinkMovementMethod routes taps to the ClickableSpans; without it the links would be
        // drawn but would not respond. A transparent highlight hides the colour shown while a link
        // is pressed.
        promptContent.setMovementMethod(LinkMovementMethod.getInstance());
        promptContent.setHighlightColor(Color.TRANSPARENT);

        spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        promptContent.append(spannableString);
        // The rest of the notice is fixed text appended after the two links.
        promptContent.append( "，特此向您说明如下：\n");

        promptContent.append("为向您提供服务、社区、社交等相关功能或服务，我们会收集、使用您的必要信息；\n");
        promptContent.append("摄像头、麦克风、相册、GPS等敏感权限均不会默认开启，只有经过您明示是授权的前提下才会为实现某项功能或服务时使用；\n");
        promptContent.append("未经您同意，我们不会从第三方获取，共享或对外提供您的个人信息；\n");
        promptContent.append("您可以查询、更正、删除您的个人信息、我们提供账户注销途径。\n");
        promptContent.append("请您充分阅读并理解，点击同意即表示您已理解并同意前述协议条款，并承诺已满18周岁，且清楚了解DEMOAPP平台禁止18周岁以下的未成年人注册使用的各项规定。");


        // Called last, once the buttons have been looked up above.
        bindClickListeners();
    }

    public PrivacyPromptDialog setCallback(PromptCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Implemented by the caller; each button tap fires exactly one of these methods.
     */
    public interface PromptCallback {
        void onDeny();
        void onAgree();
    }
}
