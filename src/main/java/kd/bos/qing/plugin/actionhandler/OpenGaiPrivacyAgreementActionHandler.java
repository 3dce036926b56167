/*
 * Opens the gai_privacy_agreement form modally for the "openGaiPrivacyAgreement" action. It sets
 * agreementType from the event's tenant or user flag and marks the page cache with showAgreement.
 * When the form closes, the nested callback asks GaiPrivacyService whether the tenant and the user
 * have agreed. It then posts both answers, with the page id, to the iframeap control through
 * IClientViewProxy's postMessage.
 */
package kd.bos.qing.plugin.actionhandler;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.IFrameMessage;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 打开Gai隐私协议表单
 */
public class OpenGaiPrivacyAgreementActionHandler implements IQingActionHandler {
    private static final String USER_AGREEMENT = "userAgreement";
    
    private static final String TENANT_AGREEMENT = "tenantAgreement";

    @Override
    public String getActionName() {
        return "openGaiPrivacyAgreement";
    }

    @Override
    public void handle(CustomEventArgs e, IFormView view) {
        String eventArgs = e.getEventArgs();
        JSONObject jsonObject = JSONObject.parseObject(eventArgs);
        Boolean isUserAgreement = jsonObject.getBoolean(USER_AGREEMENT);
        Boolean isTenantAgreement = jsonObject.getBoolean(TENANT_AGREEMENT);

        //在页面缓存中设置showAgreement标识
        view.getPageCache().put("showAgreement", "true");

        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("gai_privacy_agreement");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        // The tenant flag wins when both are true; when neither is true, no agreementType is set.
        if (Boolean.TRUE.equals(isTenantAgreement)) {
            fsp.setCustomParam("agreementType",TENANT_AGREEMENT);
        } else if(Boolean.TRUE.equals(isUserAgreement)){
            fsp.setCustomParam("agreementType",USER_AGREEMENT);
        }
        // The callback is registered by class name, with gai_privacy_agreement as its action id,
        // so the nested class below handles the close.
        CloseCallBack closeCallBack = new CloseCallBack(OpenGaiPrivacyAgreementClosedCallBack.class.getName(),"gai_privacy_agreement");
        fsp.setCloseCallBack(closeCallBack);
        view.showForm(fsp);
    }

    public static class OpenGaiPrivacyAgreementClosedCallBack implements ICloseCallBack{
        @Override
        public void closedCallBack(ClosedCallBackEvent event) {
            IFormView view = event.getView();
            String pageId = view.getPageId();
            IFrameMessage message = new IFrameMessage();
            message.setType("openGaiPrivacyAgreement");
            // Both answers are fetched after the dialog closes, so the message reflects what was
            // chosen in it.
            Boolean isTenantAgree = (Boolean)DispatchServiceHelper.invokeBizService("ai", "gai", "GaiPrivacyService","isTenantAgree");
            Boolean isUserAgree = (Boolean)DispatchServiceHelper.invokeBizService("ai", "gai", "GaiPrivacyService","isUserAgree");
            Map<String, Object> result = new HashMap<>(3);
            result.put("tenantAgree",isTenantAgree);
            result.put("userAgree",isUserAgree);
            result.put("pageId",pageId);
            message.setContent(result);
            IClientViewProxy proxy = view.getService(IClientViewProxy.class);
			// The message type equals the action name, which lets the page inside the iframe match
			// the reply to its request.
			proxy.invokeControlMethod("iframeap", "postMessage", new Object[] { message });
        }
    }
}
