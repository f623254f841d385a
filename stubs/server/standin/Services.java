/*
 * Stand-in for the backend's services (which can't be had): one handler per command the app
 * sends, each computing its reply from the request and the in-memory Store.
 */
package standin;

import com.dorbebex.shopex.app.dto.BaseOut;
import com.dorbebex.shopex.app.dto.account.ChangePasswordIn;
import com.dorbebex.shopex.app.dto.account.ChangePasswordOut;
import com.dorbebex.shopex.app.dto.account.LoginIn;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.account.QueryAccountInfoIn;
import com.dorbebex.shopex.app.dto.account.QueryAccountInfoOut;
import com.dorbebex.shopex.app.dto.account.RegisterOut;
import com.dorbebex.shopex.app.dto.account.RetrievePasswordIn;
import com.dorbebex.shopex.app.dto.account.RetrievePasswordOut;
import com.dorbebex.shopex.app.dto.channel.QueryChannelMessageInfoOut;
import com.dorbebex.shopex.app.dto.channel.QueryChannelPersonBusinessCardIn;
import com.dorbebex.shopex.app.dto.channel.QueryChannelPersonBusinessCardOut;
import com.dorbebex.shopex.app.dto.common.CheckClientVersionIn;
import com.dorbebex.shopex.app.dto.common.CheckClientVersionOut;
import com.dorbebex.shopex.app.dto.common.QueryAreaIn;
import com.dorbebex.shopex.app.dto.common.QueryAreaOut;
import com.dorbebex.shopex.app.dto.common.QueryCustomerServicePhoneIn;
import com.dorbebex.shopex.app.dto.common.QueryCustomerServicePhoneOut;
import com.dorbebex.shopex.app.dto.common.QueryScopeIn;
import com.dorbebex.shopex.app.dto.common.QueryScopeOut;
import com.dorbebex.shopex.app.dto.common.QueryScoreSaleNumberQuotaInfoIn;
import com.dorbebex.shopex.app.dto.common.QueryScoreSaleNumberQuotaInfoOut;
import com.dorbebex.shopex.app.dto.common.SendPhoneCaptchaByUsernameIn;
import com.dorbebex.shopex.app.dto.common.SendPhoneCaptchaByUsernameOut;
import com.dorbebex.shopex.app.dto.common.SendPhoneCaptchaIn;
import com.dorbebex.shopex.app.dto.common.SendPhoneCaptchaOut;
import com.dorbebex.shopex.app.dto.shop.AddExistingScoreOrderIn;
import com.dorbebex.shopex.app.dto.shop.AddExistingScoreOrderOut;
import com.dorbebex.shopex.app.dto.shop.AddShopPersonIn;
import com.dorbebex.shopex.app.dto.shop.AddShopPersonOut;
import com.dorbebex.shopex.app.dto.shop.DetermineShowIn;
import com.dorbebex.shopex.app.dto.shop.DetermineShowOut;
import com.dorbebex.shopex.app.dto.shop.ModifyShopMessageStateIn;
import com.dorbebex.shopex.app.dto.shop.ModifyShopPaymentPasswordIn;
import com.dorbebex.shopex.app.dto.shop.ModifyShopPaymentPasswordOut;
import com.dorbebex.shopex.app.dto.shop.ModifyShopPersonIn;
import com.dorbebex.shopex.app.dto.shop.ModifyShopPersonOut;
import com.dorbebex.shopex.app.dto.shop.QueryNotAuditShopRegisterInfoIn;
import com.dorbebex.shopex.app.dto.shop.QueryNotAuditShopRegisterInfoOut;
import com.dorbebex.shopex.app.dto.shop.QueryShopInfoIn;
import com.dorbebex.shopex.app.dto.shop.QueryShopInfoOut;
import com.dorbebex.shopex.app.dto.shop.QueryShopMessageListIn;
import com.dorbebex.shopex.app.dto.shop.QueryShopMessageListOut;
import com.dorbebex.shopex.app.dto.shop.QueryShopOrderlistIn;
import com.dorbebex.shopex.app.dto.shop.QueryShopOrderlistOut;
import com.dorbebex.shopex.app.dto.shop.QueryShopPersonInfoIn;
import com.dorbebex.shopex.app.dto.shop.QueryShopPersonInfoOut;
import com.dorbebex.shopex.app.dto.shop.QueryShopPersonListIn;
import com.dorbebex.shopex.app.dto.shop.QueryShopPersonListOut;
import com.dorbebex.shopex.app.dto.shop.QueryShopPersonOrderInfoIn;
import com.dorbebex.shopex.app.dto.shop.QueryShopPersonOrderInfoOut;
import com.dorbebex.shopex.app.dto.shop.QueryShopScoreBalanceIn;
import com.dorbebex.shopex.app.dto.shop.QueryShopScoreBalanceOut;
import com.dorbebex.shopex.app.dto.shop.QueryShopScoreListIn;
import com.dorbebex.shopex.app.dto.shop.QueryShopScoreListOut;
import com.dorbebex.shopex.app.dto.shop.QueryShopSummaryInfoIn;
import com.dorbebex.shopex.app.dto.shop.QueryShopSummaryInfoOut;
import com.dorbebex.shopex.app.dto.shop.ScanBindingPersonIn;
import com.dorbebex.shopex.app.dto.shop.ScanBindingPersonOut;
import com.dorbebex.shopex.app.dto.shop.SelectInvitationcodeIn;
import com.dorbebex.shopex.app.dto.shop.SelectInvitationcodeOut;
import com.dorbebex.shopex.app.dto.shop.SelectMemberCompanyImageIn;
import com.dorbebex.shopex.app.dto.shop.SelectMemberCompanyImageOut;
import com.dorbebex.shopex.app.dto.shop.SetOrderPayPasswordIn;
import com.dorbebex.shopex.app.dto.shop.SetOrderPayPasswordOut;
import com.dorbebex.shopex.app.dto.shop.SetShopPersonScoreThresholdIn;
import com.dorbebex.shopex.app.dto.shop.SetShopPersonScoreThresholdOut;
import com.dorbebex.shopex.app.dto.shop.SetShopPersonStatusIn;
import com.dorbebex.shopex.app.dto.shop.SetShopPersonStatusOut;
import com.dorbebex.shopex.app.dto.shop.ShopGiveScoreIn;
import com.dorbebex.shopex.app.dto.shop.ShopGiveScoreOut;
import com.dorbebex.shopex.app.dto.shop.ShopRegisterIn;
import com.dorbebex.shopex.app.dto.shop.ShopResubmitRegisterInfoIn;
import com.dorbebex.shopex.app.dto.shop.ShopResubmitRegisterInfoOut;
import com.dorbebex.shopex.app.dto.shop.UpdateMemberCompanyImageIn;
import com.dorbebex.shopex.app.dto.shop.UpdateMemberCompanyImageOut;
import com.dorbebex.shopex.app.dto.shop.bean.ShopOrderInfo;
import com.dorbebex.shopex.app.dto.shop.bean.ShopPersonInfo;
import com.dorbebex.shopex.app.dto.shop.bean.ShopScoreInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.Store.Account;
import standin.Store.Area;
import standin.Store.ChannelPerson;
import standin.Store.Message;
import standin.Store.Order;
import standin.Store.Scope;
import standin.Store.ScoreRecord;

public class Services
{
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    Store store;

    public Services(Store store)
    {
        this.store = store;
    }

    public synchronized void reset(Store store)
    {
        this.store = store;
    }

    public synchronized String sentCode(String to)
    {
        return store.captchas.get(to);
    }

    /** The reply JSON for a command, or null for a command this server does not know. */
    public synchronized String handle(String cmd, String json)
    {
        switch (cmd)
        {
            case "addExistingScoreOrder":
                return gson.toJson(addExistingScoreOrder(gson.fromJson(json, AddExistingScoreOrderIn.class)));
            case "addShopPerson":
                return gson.toJson(addShopPerson(gson.fromJson(json, AddShopPersonIn.class)));
            case "changePassword":
                return gson.toJson(changePassword(gson.fromJson(json, ChangePasswordIn.class)));
            case "checkClientVersion":
                return gson.toJson(checkClientVersion(gson.fromJson(json, CheckClientVersionIn.class)));
            case "determineShow":
                return gson.toJson(determineShow(gson.fromJson(json, DetermineShowIn.class)));
            case "login":
                return gson.toJson(login(gson.fromJson(json, LoginIn.class)));
            case "modifyShopMessageState":
                return gson.toJson(modifyShopMessageState(gson.fromJson(json, ModifyShopMessageStateIn.class)));
            case "modifyShopPaymentPassword":
                return gson.toJson(modifyShopPaymentPassword(gson.fromJson(json, ModifyShopPaymentPasswordIn.class)));
            case "modifyShopPerson":
                return gson.toJson(modifyShopPerson(gson.fromJson(json, ModifyShopPersonIn.class)));
            case "queryAccountInfo":
                return gson.toJson(queryAccountInfo(gson.fromJson(json, QueryAccountInfoIn.class)));
            case "queryArea":
                return gson.toJson(queryArea(gson.fromJson(json, QueryAreaIn.class)));
            case "queryChannelPersonBusinessCard":
                return gson.toJson(queryChannelPersonBusinessCard(gson.fromJson(json, QueryChannelPersonBusinessCardIn.class)));
            case "queryCustomerServicePhone":
                return gson.toJson(queryCustomerServicePhone(gson.fromJson(json, QueryCustomerServicePhoneIn.class)));
            case "queryNotAuditShopRegisterInfo":
                return gson.toJson(queryNotAuditShopRegisterInfo(gson.fromJson(json, QueryNotAuditShopRegisterInfoIn.class)));
            case "queryScope":
                return gson.toJson(queryScope(gson.fromJson(json, QueryScopeIn.class)));
            case "queryScoreSaleNumberQuotaInfo":
                return gson.toJson(queryScoreSaleNumberQuotaInfo(gson.fromJson(json, QueryScoreSaleNumberQuotaInfoIn.class)));
            case "queryShopInfo":
                return gson.toJson(queryShopInfo(gson.fromJson(json, QueryShopInfoIn.class)));
            case "queryShopMessageList":
                return gson.toJson(queryShopMessageList(gson.fromJson(json, QueryShopMessageListIn.class)));
            case "queryShopOrderlist":
                return gson.toJson(queryShopOrderlist(gson.fromJson(json, QueryShopOrderlistIn.class)));
            case "queryShopPersonInfo":
                return gson.toJson(queryShopPersonInfo(gson.fromJson(json, QueryShopPersonInfoIn.class)));
            case "queryShopPersonList":
                return gson.toJson(queryShopPersonList(gson.fromJson(json, QueryShopPersonListIn.class)));
            case "queryShopPersonOrderInfo":
                return gson.toJson(queryShopPersonOrderInfo(gson.fromJson(json, QueryShopPersonOrderInfoIn.class)));
            case "queryShopScoreBalance":
                return gson.toJson(queryShopScoreBalance(gson.fromJson(json, QueryShopScoreBalanceIn.class)));
            case "queryShopScoreList":
                return gson.toJson(queryShopScoreList(gson.fromJson(json, QueryShopScoreListIn.class)));
            case "queryShopSummaryInfo":
                return gson.toJson(queryShopSummaryInfo(gson.fromJson(json, QueryShopSummaryInfoIn.class)));
            case "retrievePassword":
                return gson.toJson(retrievePassword(gson.fromJson(json, RetrievePasswordIn.class)));
            case "scanBindingPerson":
                return gson.toJson(scanBindingPerson(gson.fromJson(json, ScanBindingPersonIn.class)));
            case "selectInvitationcode":
                return gson.toJson(selectInvitationcode(gson.fromJson(json, SelectInvitationcodeIn.class)));
            case "selectMemberCompanyImage":
                return gson.toJson(selectMemberCompanyImage(gson.fromJson(json, SelectMemberCompanyImageIn.class)));
            case "sendPhoneCaptcha":
                return gson.toJson(sendPhoneCaptcha(gson.fromJson(json, SendPhoneCaptchaIn.class)));
            case "sendPhoneCaptchaByUsername":
                return gson.toJson(sendPhoneCaptchaByUsername(gson.fromJson(json, SendPhoneCaptchaByUsernameIn.class)));
            case "setOrderPayPassword":
                return gson.toJson(setOrderPayPassword(gson.fromJson(json, SetOrderPayPasswordIn.class)));
            case "setShopPersonScoreThreshold":
                return gson.toJson(setShopPersonScoreThreshold(gson.fromJson(json, SetShopPersonScoreThresholdIn.class)));
            case "setShopPersonStatus":
                return gson.toJson(setShopPersonStatus(gson.fromJson(json, SetShopPersonStatusIn.class)));
            case "shopGiveScore":
                return gson.toJson(shopGiveScore(gson.fromJson(json, ShopGiveScoreIn.class)));
            case "shopRegister":
                return gson.toJson(shopRegister(gson.fromJson(json, ShopRegisterIn.class)));
            case "shopResubmitRegisterInfo":
                return gson.toJson(shopResubmitRegisterInfo(gson.fromJson(json, ShopResubmitRegisterInfoIn.class)));
            case "updateMemberCompanyImage":
                return gson.toJson(updateMemberCompanyImage(gson.fromJson(json, UpdateMemberCompanyImageIn.class)));
            default:
                return null;
        }
    }

    // ---- account

    private LoginOut login(LoginIn in)
    {
        LoginOut out = new LoginOut();
        // loginType 2: the phone number and the SMS code sent to it
        boolean byPhone = in.loginType != null && in.loginType == 2;
        Account a = byPhone ? store.byMobilePhone(in.username) : store.byUsername(in.username);
        if (a == null)
        {
            return fail(out, "用户不存在");
        }
        String secret = byPhone ? store.captchas.get(in.username) : a.password;
        if (secret == null || !secret.equals(in.password))
        {
            return fail(out, byPhone ? "验证码错误" : "密码错误");
        }
        if (byPhone)
        {
            store.captchas.remove(in.username);
        }
        Account shop = shopOf(a);
        out.accountId = a.id;
        out.username = a.username;
        out.roleId = a.roleId;
        out.auditFlag = a.auditFlag;
        out.mobileNum = a.mobilePhone;
        out.orderPassword = shop.payPassword == null ? "0" : "1";
        out.points = String.valueOf(shop.restScore);
        out.shopIsEnabled = a.enabled ? "1" : "0";
        return ok(out, "登录成功");
    }

    private QueryAccountInfoOut queryAccountInfo(QueryAccountInfoIn in)
    {
        QueryAccountInfoOut out = new QueryAccountInfoOut();
        Account a = byId(in.accountId);
        if (a == null)
        {
            return fail(out, "用户不存在");
        }
        out.username = a.username;
        out.mobileNum = a.mobilePhone;
        out.email = a.email;
        return ok(out, "查询成功");
    }

    private ChangePasswordOut changePassword(ChangePasswordIn in)
    {
        ChangePasswordOut out = new ChangePasswordOut();
        Account a = byId(in.accountId);
        if (a == null)
        {
            return fail(out, "用户不存在");
        }
        if (!a.password.equals(in.oldPassword))
        {
            return fail(out, "原密码错误");
        }
        a.password = in.newPassword;
        return ok(out, "密码修改成功");
    }

    private SendPhoneCaptchaOut sendPhoneCaptcha(SendPhoneCaptchaIn in)
    {
        String code = newCaptcha();
        store.captchas.put(in.phoneNumber, code);
        return ok(new SendPhoneCaptchaOut(), "验证码已发送：" + code);
    }

    private SendPhoneCaptchaByUsernameOut sendPhoneCaptchaByUsername(SendPhoneCaptchaByUsernameIn in)
    {
        SendPhoneCaptchaByUsernameOut out = new SendPhoneCaptchaByUsernameOut();
        Account a = store.byUsername(in.username);
        if (a == null)
        {
            return fail(out, "用户不存在");
        }
        out.mobilePhone = a.mobilePhone;
        store.captchas.put(a.username, newCaptcha());
        return ok(out, "验证码已发送");
    }

    private RetrievePasswordOut retrievePassword(RetrievePasswordIn in)
    {
        RetrievePasswordOut out = new RetrievePasswordOut();
        Account a = store.byUsername(in.username);
        if (a == null)
        {
            return fail(out, "用户不存在");
        }
        String code = store.captchas.get(a.username);
        if (code == null && a.mobilePhone != null)
        {
            code = store.captchas.get(a.mobilePhone);
        }
        if (code == null || !code.equals(in.phoneCaptcha))
        {
            return fail(out, "验证码错误");
        }
        store.captchas.remove(a.username);
        store.captchas.remove(a.mobilePhone);
        a.password = in.password;
        return ok(out, "密码重置成功");
    }

    // ---- registration

    private RegisterOut shopRegister(ShopRegisterIn in)
    {
        RegisterOut out = new RegisterOut();
        if (store.byUsername(in.username) != null)
        {
            return fail(out, "用户名已存在");
        }
        Account a = new Account();
        a.id = nextAccountId();
        a.username = in.username;
        a.password = in.password;
        a.roleId = "5";
        a.auditFlag = "0";
        a.mobilePhone = in.mobilePhone;
        a.email = in.email;
        a.contactName = in.contactName;
        a.contactPhone = in.contactPhone;
        a.companyAreaId = in.companyAreaId;
        a.address = in.address;
        a.scopeId = in.scopeId;
        a.scopeType = in.scopeType;
        a.companyName = in.companyName;
        a.enterpriseType = in.enterpriseType;
        a.isMaster = in.isMaster;
        a.businessLicenseCode = in.businessLicenseCode;
        a.legalPersonName = in.legalPersonName;
        a.idCard = in.idCard;
        a.businessLicensePhoto = in.businessLicensePhoto;
        a.businessLicensePhotoId = in.businessLicensePhotoId;
        a.idCardFront = in.idCardFront;
        a.idCardFrontId = in.idCardFrontId;
        a.idCardBack = in.idCardBack;
        a.idCardBackId = in.idCardBackId;
        a.shopId = "S" + a.id;
        a.isBind = "0";
        a.invitationCode = "INV" + a.id;
        store.accounts.add(a);
        return ok(out, "注册成功，请等待审核");
    }

    private QueryNotAuditShopRegisterInfoOut queryNotAuditShopRegisterInfo(QueryNotAuditShopRegisterInfoIn in)
    {
        QueryNotAuditShopRegisterInfoOut out = new QueryNotAuditShopRegisterInfoOut();
        Account a = byId(in.accountId);
        if (a == null)
        {
            return fail(out, "用户不存在");
        }
        out.accountId = String.valueOf(a.id);
        out.username = a.username;
        out.email = a.email;
        out.contactName = a.contactName;
        out.mobilePhone = a.mobilePhone;
        out.address = a.address;
        Area county = area(a.companyAreaId);
        Area city = county == null ? null : area(String.valueOf(county.parentId));
        Area province = city == null ? null : area(String.valueOf(city.parentId));
        out.companyAreaId = county == null ? null : String.valueOf(county.id);
        out.countyName = county == null ? null : county.name;
        out.cityId = city == null ? null : String.valueOf(city.id);
        out.cityName = city == null ? null : city.name;
        out.provinceId = province == null ? null : String.valueOf(province.id);
        out.provinceName = province == null ? null : province.name;
        Scope leaf = scope(a.scopeId);
        Scope parent = leaf == null ? null : scope(String.valueOf(leaf.parentId));
        out.scopeId = leaf == null ? null : String.valueOf(leaf.scopeId);
        out.scopeTwo = leaf == null ? null : leaf.scopeName;
        out.scopeIdTwo = parent == null ? null : String.valueOf(parent.scopeId);
        out.scopeOne = parent == null ? null : parent.scopeName;
        out.scopeType = a.scopeType;
        out.companyName = a.companyName;
        out.businessLicenseCode = a.businessLicenseCode;
        out.legalPersonName = a.legalPersonName;
        out.idCard = a.idCard;
        out.businessLicensePhoto = a.businessLicensePhoto;
        out.businessLicensePhotoId = a.businessLicensePhotoId;
        out.idCardFront = a.idCardFront;
        out.idCardFrontId = a.idCardFrontId;
        out.idCardBack = a.idCardBack;
        out.idCardBackId = a.idCardBackId;
        out.enterpriseType = a.enterpriseType;
        out.isMaster = a.isMaster;
        out.memo = a.memo;
        return ok(out, "查询成功");
    }

    private ShopResubmitRegisterInfoOut shopResubmitRegisterInfo(ShopResubmitRegisterInfoIn in)
    {
        ShopResubmitRegisterInfoOut out = new ShopResubmitRegisterInfoOut();
        Account a = byId(in.accountId);
        if (a == null)
        {
            return fail(out, "用户不存在");
        }
        a.email = pick(in.email, a.email);
        a.mobilePhone = pick(in.mobilePhone, a.mobilePhone);
        a.contactName = pick(in.contactName, a.contactName);
        a.contactPhone = pick(in.contactPhone, a.contactPhone);
        a.companyAreaId = pick(in.companyAreaId, a.companyAreaId);
        a.address = pick(in.address, a.address);
        a.scopeId = pick(in.scopeId, a.scopeId);
        a.scopeType = pick(in.scopeType, a.scopeType);
        a.companyName = pick(in.companyName, a.companyName);
        a.businessLicenseCode = pick(in.businessLicenseCode, a.businessLicenseCode);
        a.legalPersonName = pick(in.legalPersonName, a.legalPersonName);
        a.idCard = pick(in.idCard, a.idCard);
        a.businessLicensePhoto = pick(in.businessLicensePhoto, a.businessLicensePhoto);
        a.businessLicensePhotoId = pick(in.businessLicensePhotoId, a.businessLicensePhotoId);
        a.idCardFront = pick(in.idCardFront, a.idCardFront);
        a.idCardFrontId = pick(in.idCardFrontId, a.idCardFrontId);
        a.idCardBack = pick(in.idCardBack, a.idCardBack);
        a.idCardBackId = pick(in.idCardBackId, a.idCardBackId);
        a.auditFlag = "0";
        a.memo = null;
        return ok(out, "提交成功，请等待审核");
    }

    private QueryCustomerServicePhoneOut queryCustomerServicePhone(QueryCustomerServicePhoneIn in)
    {
        QueryCustomerServicePhoneOut out = new QueryCustomerServicePhoneOut();
        out.customerServicePhone = store.customerServicePhone;
        return ok(out, "查询成功");
    }

    // ---- common

    private CheckClientVersionOut checkClientVersion(CheckClientVersionIn in)
    {
        CheckClientVersionOut out = new CheckClientVersionOut();
        out.verCode = store.verCode;
        out.forceUpdate = store.forceUpdate;
        out.downloadUrl = store.downloadUrl;
        return ok(out, "查询成功");
    }

    private QueryAreaOut queryArea(QueryAreaIn in)
    {
        QueryAreaOut out = new QueryAreaOut();
        long parentId = in.parentId == null ? 0L : in.parentId;
        out.areaInfos = new ArrayList<>();
        for (Area area : store.areas)
        {
            if (area.parentId == parentId)
            {
                QueryAreaOut.AreaInfo info = new QueryAreaOut.AreaInfo();
                info.id = area.id;
                info.name = area.name;
                out.areaInfos.add(info);
            }
        }
        return ok(out, "查询成功");
    }

    private QueryScopeOut queryScope(QueryScopeIn in)
    {
        QueryScopeOut out = new QueryScopeOut();
        long parentId = in.scopeId == null ? 0L : in.scopeId;
        out.scopeInfos = new ArrayList<>();
        for (Scope scope : store.scopes)
        {
            if (scope.parentId == parentId)
            {
                QueryScopeOut.ScopeInfo info = new QueryScopeOut.ScopeInfo();
                info.scopeId = scope.scopeId;
                info.scopeName = scope.scopeName;
                out.scopeInfos.add(info);
            }
        }
        return ok(out, "查询成功");
    }

    private QueryScoreSaleNumberQuotaInfoOut queryScoreSaleNumberQuotaInfo(QueryScoreSaleNumberQuotaInfoIn in)
    {
        QueryScoreSaleNumberQuotaInfoOut out = new QueryScoreSaleNumberQuotaInfoOut();
        out.ScoreSaleNumberQuota = new ArrayList<>(store.scoreAmounts);
        return ok(out, "查询成功");
    }

    // ---- shop

    private QueryShopInfoOut queryShopInfo(QueryShopInfoIn in)
    {
        QueryShopInfoOut out = new QueryShopInfoOut();
        Account shop = shopOf(byId(in.accountId));
        if (shop == null)
        {
            return fail(out, "用户不存在");
        }
        Scope scope = scope(shop.scopeId);
        out.companyName = shop.companyName;
        out.scopeName = scope == null ? null : scope.scopeName;
        out.shopId = shop.shopId;
        out.isBind = shop.isBind;
        return ok(out, "查询成功");
    }

    private DetermineShowOut determineShow(DetermineShowIn in)
    {
        DetermineShowOut out = new DetermineShowOut();
        Account shop = shopOf(byId(in.userId));
        if (shop == null)
        {
            return fail(out, "用户不存在");
        }
        out.auditView = isEmpty(shop.oneImageUrl) ? "0" : "1";
        out.companyId = shop.shopId;
        return ok(out, "查询成功");
    }

    private QueryShopSummaryInfoOut queryShopSummaryInfo(QueryShopSummaryInfoIn in)
    {
        QueryShopSummaryInfoOut out = new QueryShopSummaryInfoOut();
        Account shop = shopOf(byId(in.accountId));
        if (shop == null)
        {
            return fail(out, "用户不存在");
        }
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        long bought = 0;
        long given = 0;
        for (ScoreRecord r : store.scoreRecords)
        {
            if (r.shop == shop.id && r.dateTime != null && r.dateTime.startsWith(month))
            {
                if ("5".equals(r.action))
                {
                    bought += Long.parseLong(r.score);
                } else if ("6".equals(r.action))
                {
                    given += Long.parseLong(r.score);
                }
            }
        }
        out.buyScore = String.valueOf(bought);
        out.pushScore = String.valueOf(given);
        out.restScore = String.valueOf(shop.restScore);
        out.warning = shop.restScore < shop.warningScore ? "积分余额低于" + shop.warningScore : "";
        return ok(out, "查询成功");
    }

    private QueryShopScoreBalanceOut queryShopScoreBalance(QueryShopScoreBalanceIn in)
    {
        QueryShopScoreBalanceOut out = new QueryShopScoreBalanceOut();
        Account shop = shopOf(byId(in.accountId));
        if (shop == null)
        {
            return fail(out, "用户不存在");
        }
        out.restScore = String.valueOf(shop.restScore);
        return ok(out, "查询成功");
    }

    private SelectInvitationcodeOut selectInvitationcode(SelectInvitationcodeIn in)
    {
        SelectInvitationcodeOut out = new SelectInvitationcodeOut();
        Account shop = shopOf(byId(in.userId));
        if (shop == null)
        {
            return fail(out, "用户不存在");
        }
        out.code = shop.invitationCode;
        return ok(out, "查询成功");
    }

    private SetOrderPayPasswordOut setOrderPayPassword(SetOrderPayPasswordIn in)
    {
        SetOrderPayPasswordOut out = new SetOrderPayPasswordOut();
        Account shop = shopOf(byId(in.userId));
        if (shop == null)
        {
            return fail(out, "用户不存在");
        }
        shop.payPassword = in.newPassword;
        return ok(out, "支付密码设置成功");
    }

    private ModifyShopPaymentPasswordOut modifyShopPaymentPassword(ModifyShopPaymentPasswordIn in)
    {
        ModifyShopPaymentPasswordOut out = new ModifyShopPaymentPasswordOut();
        Account shop = shopOf(byId(in.accountId));
        if (shop == null)
        {
            return fail(out, "用户不存在");
        }
        if (in.oldPassword != null && !in.oldPassword.equals(shop.payPassword))
        {
            return fail(out, "原支付密码错误");
        }
        shop.payPassword = in.newPassword;
        return ok(out, "支付密码修改成功");
    }

    private ShopGiveScoreOut shopGiveScore(ShopGiveScoreIn in)
    {
        ShopGiveScoreOut out = new ShopGiveScoreOut();
        Account giver = byId(in.accountId);
        Account shop = shopOf(giver);
        if (shop == null)
        {
            return fail(out, "用户不存在");
        }
        long score;
        try
        {
            score = Long.parseLong(in.pushScore.trim());
        } catch (RuntimeException e)
        {
            return fail(out, "请填写正确的积分数");
        }
        if (shop.payPassword == null)
        {
            return fail(out, "请先设置支付密码");
        }
        if (!shop.payPassword.equals(in.payPassword))
        {
            return fail(out, "支付密码错误");
        }
        if (!isEmpty(giver.maxSingleScores) && score > Long.parseLong(giver.maxSingleScores))
        {
            return fail(out, "超过单笔最大赠送积分" + giver.maxSingleScores);
        }
        if (score > shop.restScore)
        {
            return fail(out, "积分余额不足");
        }
        shop.restScore -= score;
        ScoreRecord r = new ScoreRecord();
        r.shop = shop.id;
        r.action = "6";
        r.operatorId = String.valueOf(giver.id);
        r.operator = giver.name != null ? giver.name : giver.contactName != null ? giver.contactName : giver.username;
        r.score = String.valueOf(score);
        r.dateTime = now();
        store.scoreRecords.add(0, r);
        return ok(out, "赠送成功");
    }

    private QueryShopScoreListOut queryShopScoreList(QueryShopScoreListIn in)
    {
        QueryShopScoreListOut out = new QueryShopScoreListOut();
        Account shop = shopOf(byId(in.accountId));
        if (shop == null)
        {
            return fail(out, "用户不存在");
        }
        List<ShopScoreInfo> all = new ArrayList<>();
        for (ScoreRecord r : store.scoreRecords)
        {
            if (r.shop == shop.id && r.action.equals(in.action)
                    && (isEmpty(in.operatorId) || in.operatorId.equals(r.operatorId)))
            {
                ShopScoreInfo info = new ShopScoreInfo();
                info.operator = r.operator;
                info.score = r.score;
                info.dateTime = r.dateTime;
                all.add(info);
            }
        }
        out.totalPage = totalPage(all.size(), in.pageSize);
        out.content = page(all, in.pageNumber, in.pageSize);
        return ok(out, "查询成功");
    }

    private AddExistingScoreOrderOut addExistingScoreOrder(AddExistingScoreOrderIn in)
    {
        AddExistingScoreOrderOut out = new AddExistingScoreOrderOut();
        Account shop = shopOf(byId(in.accountId));
        if (shop == null)
        {
            return fail(out, "用户不存在");
        }
        Order o = new Order();
        o.shop = shop.id;
        o.sn = "SO" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", ++store.orderSeq);
        o.amount = in.productPric;
        o.createDate = now();
        o.paymentStatus = "0";
        o.orderStatus = "0";
        o.payUrl = "http://pay.example/pay?sn=" + o.sn;
        store.orders.add(0, o);
        out.payUrl = o.payUrl;
        return ok(out, "下单成功");
    }

    private QueryShopOrderlistOut queryShopOrderlist(QueryShopOrderlistIn in)
    {
        QueryShopOrderlistOut out = new QueryShopOrderlistOut();
        Account shop = shopOf(byId(in.accountId));
        if (shop == null)
        {
            return fail(out, "用户不存在");
        }
        List<ShopOrderInfo> all = new ArrayList<>();
        for (Order o : store.orders)
        {
            if (o.shop == shop.id)
            {
                ShopOrderInfo info = new ShopOrderInfo();
                info.sn = o.sn;
                info.amount = o.amount;
                info.createDate = o.createDate;
                info.paymentStatus = o.paymentStatus;
                info.orderStatus = o.orderStatus;
                info.payUrl = o.payUrl;
                all.add(info);
            }
        }
        out.totalPage = totalPage(all.size(), in.pageSize);
        out.content = page(all, in.pageNumber, in.pageSize);
        return ok(out, "查询成功");
    }

    private QueryShopPersonOrderInfoOut queryShopPersonOrderInfo(QueryShopPersonOrderInfoIn in)
    {
        QueryShopPersonOrderInfoOut out = new QueryShopPersonOrderInfoOut();
        Account shop = shopOf(byId(in.accountId));
        if (shop == null)
        {
            return fail(out, "用户不存在");
        }
        int count = 0;
        for (Order o : store.orders)
        {
            if (o.shop == shop.id)
            {
                count++;
            }
        }
        return ok(out, "共" + count + "个订单");
    }

    private QueryShopMessageListOut queryShopMessageList(QueryShopMessageListIn in)
    {
        QueryShopMessageListOut out = new QueryShopMessageListOut();
        Account shop = shopOf(byId(in.accountId));
        if (shop == null)
        {
            return fail(out, "用户不存在");
        }
        List<QueryShopMessageListOut.ShopMessageInfo> all = new ArrayList<>();
        for (Message m : store.messages)
        {
            if (m.shop == shop.id)
            {
                QueryShopMessageListOut.ShopMessageInfo info = new QueryShopMessageListOut.ShopMessageInfo();
                info.messageId = m.messageId;
                info.title = m.title;
                info.content = m.content;
                info.sendDate = m.sendDate;
                info.isRead = m.isRead;
                all.add(info);
            }
        }
        out.totalPage = totalPage(all.size(), in.pageSize);
        out.content = page(all, in.pageNumber, in.pageSize);
        return ok(out, "查询成功");
    }

    private QueryChannelMessageInfoOut modifyShopMessageState(ModifyShopMessageStateIn in)
    {
        QueryChannelMessageInfoOut out = new QueryChannelMessageInfoOut();
        Account shop = shopOf(byId(in.accountId));
        for (Message m : store.messages)
        {
            if (shop != null && m.shop == shop.id && m.messageId.equals(in.messageId))
            {
                m.isRead = "1";
                return ok(out, "已读");
            }
        }
        return fail(out, "消息不存在");
    }

    private SelectMemberCompanyImageOut selectMemberCompanyImage(SelectMemberCompanyImageIn in)
    {
        SelectMemberCompanyImageOut out = new SelectMemberCompanyImageOut();
        Account shop = shopOf(byId(in.userId));
        if (shop == null)
        {
            return fail(out, "用户不存在");
        }
        out.auditView = shop.imageAuditView;
        out.shibai = shop.shibai;
        out.jifen = shop.jifen;
        out.content = shop.content;
        out.oneImageUrl = shop.oneImageUrl;
        out.twoImageUrl = shop.twoImageUrl;
        out.threeImageUrl = shop.threeImageUrl;
        out.fourImageUrl = shop.fourImageUrl;
        out.fiveImageUrl = shop.fiveImageUrl;
        return ok(out, "查询成功");
    }

    private UpdateMemberCompanyImageOut updateMemberCompanyImage(UpdateMemberCompanyImageIn in)
    {
        UpdateMemberCompanyImageOut out = new UpdateMemberCompanyImageOut();
        Account shop = shopOf(byId(in.userId));
        if (shop == null)
        {
            return fail(out, "用户不存在");
        }
        shop.jifen = in.jifen;
        shop.content = in.content;
        shop.oneImageUrl = in.oneImageUrl;
        shop.twoImageUrl = in.twoImageUrl;
        shop.threeImageUrl = in.threeImageUrl;
        shop.fourImageUrl = in.fourImageUrl;
        shop.fiveImageUrl = in.fiveImageUrl;
        shop.imageAuditView = "0";
        shop.shibai = null;
        return ok(out, "提交成功，请等待审核");
    }

    private QueryChannelPersonBusinessCardOut queryChannelPersonBusinessCard(QueryChannelPersonBusinessCardIn in)
    {
        QueryChannelPersonBusinessCardOut out = new QueryChannelPersonBusinessCardOut();
        for (ChannelPerson p : store.channelPersons)
        {
            if (p.accountId.equals(in.queryAccountId))
            {
                out.photo = p.photo;
                out.name = p.name;
                out.sn = p.sn;
                out.position = p.position;
                out.phone = p.phone;
                out.channelName = p.channelName;
                out.memberPersonId = p.memberPersonId;
                return ok(out, "查询成功");
            }
        }
        return fail(out, "未找到该业务员");
    }

    private ScanBindingPersonOut scanBindingPerson(ScanBindingPersonIn in)
    {
        ScanBindingPersonOut out = new ScanBindingPersonOut();
        Account shop = shopOf(byId(in.accountId));
        if (shop == null)
        {
            return fail(out, "用户不存在");
        }
        for (ChannelPerson p : store.channelPersons)
        {
            if (p.memberPersonId.equals(in.personId))
            {
                shop.isBind = "1";
                return ok(out, "绑定成功");
            }
        }
        return fail(out, "未找到该业务员");
    }

    // ---- employees

    private QueryShopPersonListOut queryShopPersonList(QueryShopPersonListIn in)
    {
        QueryShopPersonListOut out = new QueryShopPersonListOut();
        Account shop = shopOf(byId(in.accountId));
        if (shop == null)
        {
            return fail(out, "用户不存在");
        }
        List<ShopPersonInfo> all = new ArrayList<>();
        for (Account a : store.accounts)
        {
            if (a.shop != null && a.shop == shop.id)
            {
                ShopPersonInfo info = new ShopPersonInfo();
                info.id = String.valueOf(a.id);
                info.isEnabled = a.enabled ? "取消权限" : "恢复权限";
                info.name = a.name;
                info.phone = a.mobilePhone;
                all.add(info);
            }
        }
        out.total = (long) all.size();
        out.totalPage = totalPage(all.size(), in.pageSize);
        out.content = page(all, in.pageNumber, in.pageSize);
        return ok(out, "查询成功");
    }

    private QueryShopPersonInfoOut queryShopPersonInfo(QueryShopPersonInfoIn in)
    {
        QueryShopPersonInfoOut out = new QueryShopPersonInfoOut();
        Account p = employee(in.accountId, in.id);
        if (p == null)
        {
            return fail(out, "员工不存在");
        }
        out.username = p.username;
        out.name = p.name;
        out.gender = p.gender;
        out.idCard = p.idCard;
        out.phone = p.mobilePhone;
        out.address = p.address;
        out.email = p.email;
        out.birthday = p.birthday;
        out.jobs = p.jobs;
        out.photo = p.photo;
        out.photoId = p.photoId;
        out.maxSingleScores = p.maxSingleScores;
        out.maxDayScores = p.maxDayScores;
        return ok(out, "查询成功");
    }

    private AddShopPersonOut addShopPerson(AddShopPersonIn in)
    {
        AddShopPersonOut out = new AddShopPersonOut();
        Account shop = shopOf(byId(in.accountId));
        if (shop == null)
        {
            return fail(out, "用户不存在");
        }
        if (store.byUsername(in.username) != null)
        {
            return fail(out, "用户名已存在");
        }
        Account p = new Account();
        p.id = nextAccountId();
        p.shop = shop.id;
        p.roleId = "6";
        p.auditFlag = "1";
        p.username = in.username;
        p.password = in.password;
        p.name = in.name;
        p.gender = in.gender;
        p.idCard = in.idCard;
        p.mobilePhone = in.phone;
        p.address = in.address;
        p.email = in.email;
        p.birthday = in.birthday;
        p.jobs = in.jobs;
        p.photo = in.photo;
        p.photoId = in.photoId;
        store.accounts.add(p);
        return ok(out, "添加成功");
    }

    private ModifyShopPersonOut modifyShopPerson(ModifyShopPersonIn in)
    {
        ModifyShopPersonOut out = new ModifyShopPersonOut();
        Account p = employee(in.accountId, in.id);
        if (p == null)
        {
            return fail(out, "员工不存在");
        }
        p.name = pick(in.name, p.name);
        p.gender = pick(in.gender, p.gender);
        p.idCard = pick(in.idCard, p.idCard);
        p.mobilePhone = pick(in.phone, p.mobilePhone);
        p.address = pick(in.address, p.address);
        p.email = pick(in.email, p.email);
        p.birthday = pick(in.birthday, p.birthday);
        p.jobs = pick(in.jobs, p.jobs);
        p.photo = pick(in.photo, p.photo);
        p.photoId = pick(in.photoId, p.photoId);
        if (!isEmpty(in.password))
        {
            p.password = in.password;
        }
        return ok(out, "修改成功");
    }

    private SetShopPersonScoreThresholdOut setShopPersonScoreThreshold(SetShopPersonScoreThresholdIn in)
    {
        SetShopPersonScoreThresholdOut out = new SetShopPersonScoreThresholdOut();
        Account p = employee(in.accountId, in.id);
        if (p == null)
        {
            return fail(out, "员工不存在");
        }
        p.maxDayScores = in.maxDayScores;
        p.maxSingleScores = in.maxSingleScores;
        return ok(out, "修改成功");
    }

    private SetShopPersonStatusOut setShopPersonStatus(SetShopPersonStatusIn in)
    {
        SetShopPersonStatusOut out = new SetShopPersonStatusOut();
        Account p = employee(in.accountId, in.id);
        if (p == null)
        {
            return fail(out, "员工不存在");
        }
        p.enabled = !p.enabled;
        return ok(out, p.enabled ? "已恢复权限" : "已取消权限");
    }

    // ---- helpers

    private Account byId(Object id)
    {
        if (id == null)
        {
            return null;
        }
        for (Account a : store.accounts)
        {
            if (String.valueOf(a.id).equals(id.toString().trim()))
            {
                return a;
            }
        }
        return null;
    }

    /** The shop an account belongs to: itself for a shop, its owner for an employee. */
    private Account shopOf(Account a)
    {
        return a == null || a.shop == null ? a : byId(a.shop);
    }

    /** Employee id of the shop that account id belongs to, or null. */
    private Account employee(String accountId, String id)
    {
        Account shop = shopOf(byId(accountId));
        Account p = byId(id);
        return shop == null || p == null || p.shop == null || p.shop != shop.id ? null : p;
    }

    private Area area(String id)
    {
        for (Area area : store.areas)
        {
            if (String.valueOf(area.id).equals(id))
            {
                return area;
            }
        }
        return null;
    }

    private Scope scope(String id)
    {
        for (Scope scope : store.scopes)
        {
            if (String.valueOf(scope.scopeId).equals(id))
            {
                return scope;
            }
        }
        return null;
    }

    private long nextAccountId()
    {
        long max = 0;
        for (Account a : store.accounts)
        {
            max = Math.max(max, a.id);
        }
        return max + 1;
    }

    private String newCaptcha()
    {
        return String.format("%06d", random.nextInt(1000000));
    }

    private static String now()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean isEmpty(String s)
    {
        return s == null || s.trim().isEmpty();
    }

    private static String pick(String value, String old)
    {
        return value == null ? old : value;
    }

    private static long totalPage(int count, Integer pageSize)
    {
        if (pageSize == null || pageSize <= 0)
        {
            return count == 0 ? 0 : 1;
        }
        return (count + pageSize - 1) / pageSize;
    }

    private static <T> List<T> page(List<T> all, Integer pageNumber, Integer pageSize)
    {
        if (pageSize == null || pageSize <= 0)
        {
            return all;
        }
        int number = pageNumber == null || pageNumber < 1 ? 1 : pageNumber;
        int from = Math.min(all.size(), (number - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        return new ArrayList<>(all.subList(from, to));
    }

    private static <T extends BaseOut> T ok(T out, String msg)
    {
        out.retStatus = "1";
        out.retMsg = msg;
        return out;
    }

    private static <T extends BaseOut> T fail(T out, String msg)
    {
        out.retStatus = "0";
        out.retMsg = msg;
        return out;
    }
}
