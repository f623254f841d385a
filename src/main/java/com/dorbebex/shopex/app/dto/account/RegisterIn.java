/*
 * Company registration request bundling login credentials, contact and legal-person details, bank
 * data and the ids of uploaded licence and identity images; Bean Validation rejects it when any
 * annotated rule fails.
 */
package com.dorbebex.shopex.app.dto.account;

import com.dorbebex.shopex.app.dto.BaseIn;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

/**
 * 注册
 */
public class RegisterIn extends BaseIn {
    /**
     * The Chinese-only pattern covers the character range 4E00 to 9FA5, so letters, digits or
     * spaces fail, and with the size rule 2 to 20 such characters are accepted.
     */
    @Pattern(regexp = "^[\\u4e00-\\u9fa5]+$", message = "开户人姓名必须为汉字")
    @NotNull(message = "请填写开户人姓名")
    @Size(min = 2, max = 20, message = "开户人姓名长度最少两位，开户行名称长度最多二十位")
    public String accountName;
    @NotNull(message = "请填写详细地址")
    public String address;
    @NotNull(message = "请填写代理区域")
    public Long agentAreaId;
    /**
     * Bean Validation matches the whole value, so this pattern accepts digits only, and an empty
     * string still satisfies it because the star allows zero digits.
     */
    @Pattern(regexp = "[0-9]*$", message = "银行帐号只能为数字")
    @NotNull(message = "请填写银行账号")
    public String bankAccount;
    @NotNull(message = "请填写银行名称")
    @Size(min = 4, max = 20, message = "银行名称长度最少四位，银行名称长度最多二十位")
    @Pattern(regexp = "^[\\u4e00-\\u9fa5]+$", message = "银行名称只能为中文")
    public String bankName;
    @Pattern(regexp = "[0-9]*$", message = "营业执照编号只能为数字")
    @NotNull(message = "请填写营业执照编号")
    public String businessLicenseCode;
    @NotNull(message = "填写上传营业执照")
    public String businessLicensePhoto;
    @NotNull(message = "填写上传营业执照id")
    public String businessLicensePhotoId;
    @NotNull(message = "请选择地区")
    public Long companyAreaId;
    @NotNull(message = "请填写单位名称")
    public String companyName;
    @Pattern(regexp = "^[\\u4e00-\\u9fa5]+$", message = "联系人只能为中文")
    @NotNull(message = "请填写联系人")
    @Size(min = 2, max = 4, message = "联系人长度最少两位，联系人长度最多四位")
    public String contactName;
    @NotNull(message = "请填写联系电话")
    @Pattern(regexp = "^[0-9]*$", message = "请正确填写联系电话")
    @Size(min = 11, max = 11, message = "联系电话应为11位")
    public String contactPhone;
    @NotNull(message = "请填写邮箱")
    @Pattern(regexp = "[a-zA-Z0-9_]{6,12}+@[a-zA-Z]+(\\.[a-zA-Z]+){1,3}", message = "请正确填写邮箱")
    public String email;
    /**
     * Accepts 17 digits followed by a digit or capital X, or exactly 15 digits; a lowercase x at
     * the end fails.
     */
    @NotNull(message = "请填写身份证号")
    @Pattern(regexp = "([0-9]{17}([0-9]|X))|([0-9]{15})", message = "身份证号十八位或者十五位")
    public String idCard;
    @NotNull(message = "请上传身份证背面")
    public String idCardBack;
    @NotNull(message = "请上传身份证背面id")
    public String idCardBackId;
    @NotNull(message = "请上传身份证正面")
    public String idCardFront;
    @NotNull(message = "请上传身份证正面id")
    public String idCardFrontId;
    @NotNull(message = "请填写企业法人")
    @Pattern(regexp = "^[\\u4e00-\\u9fa5]+$", message = "")
    @Size(min = 2, max = 4, message = "企业法人长度最少两位，企业法人长度最多四位")
    public String legalPersonName;
    /**
     * Digits only plus an exact size of 11 means an 11-digit value passes, while 10 or 12 digits
     * fail.
     */
    @NotNull(message = "请填写手机号")
    @Pattern(regexp = "^[0-9]*$", message = "请正确填写手机号")
    @Size(min = 11, max = 11, message = "手机号应为11位")
    public String mobilePhone;
    @NotNull(message = "请填写开户行名称")
    @Size(min = 4, max = 20, message = "开户行名称长度最少四位，开户行名称长度最多二十位")
    @Pattern(regexp = "^[\\u4e00-\\u9fa5]+$", message = "开户行名称只能为中文")
    public String openBankName;
    @NotNull(message = "请填写密码")
    @Size(min = 4, max = 20, message = "密码最小长度为4，密码最大程度为20")
    @Pattern(regexp = "^[a-zA-Z0-9]+$", message = "密码非法字符")
    public String password;
    @NotNull(message = "请填写用户名")
    @Pattern(regexp = "^[a-zA-Z0-9]+$", message = "用户名只允许字母或数字")
    @Size(min = 4, max = 20, message = "用户名最小长度为4，用户名最大长度为20")
    public String username;
}
