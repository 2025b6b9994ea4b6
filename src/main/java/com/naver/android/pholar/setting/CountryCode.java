/*
 * Maps two-letter country constants to international dialing prefixes and to string resource ids
 * for localized names, and formats phone numbers with them. A full number such as "+821012345678"
 * is split by the phonenumbers library into "prefix rest", and the two parts are then formatted.
 * On API 21 and later, formatting uses PhoneNumberUtils with a region found by a reverse lookup
 * from the prefix. On older versions it uses a leading-zero trick instead. Both lookups scan
 * values() in declaration order, so when several constants share a prefix, the earliest one wins.
 */
package com.naver.android.pholar.setting;

import android.os.Build;
import android.telephony.PhoneNumberUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;

public enum CountryCode {
	/**
	 * Declaration order is significant: getCountryCodeFromNumber returns the first constant with
	 * an equal prefix. So "+1" yields US (before CA, DO, JM…), "+44" yields GB (before GG, IM,
	 * JE), and "+7" yields RU (before KZ). Some prefixes also include extra digits, e.g. "+1473"
	 * or "+1242", and only that exact string finds them.
	 */
	KR("+82", R.string.country_kr),
	US("+1", R.string.country_us),
	CA("+1", R.string.country_ca),
	JP("+81", R.string.country_jp),
	FR("+33", R.string.country_fr),
	GB("+44", R.string.country_gb),
	CN("+86", R.string.country_cn),
	HK("+852", R.string.country_hk),
	AT("+43", R.string.country_at),
	TH("+66", R.string.country_th),
	PH("+63", R.string.country_ph),
	DE("+49", R.string.country_de),
	IT("+39", R.string.country_it),
	SG("+65", R.string.country_sg),
	GH("+233", R.string.country_gh),
	GA("+241", R.string.country_ga),
	GY("+592", R.string.country_gy),
	GM("+220", R.string.country_gm),
	GG("+44", R.string.country_gg),
	GP("+590", R.string.country_gp),
	GT("+502", R.string.country_gt),
	GU("+671", R.string.country_gu),
	GD("+1473", R.string.country_gd),
	GR("+30", R.string.country_gr),
	GL("+299", R.string.country_gl),
	GN("+224", R.string.country_gn),
	GW("+245", R.string.country_gw),
	NA("+264", R.string.country_na),
	NR("+674", R.string.country_nr),
	NG("+234", R.string.country_ng),
	ZA("+27", R.string.country_za),
	NL("+31", R.string.country_nl),
	NP("+977", R.string.country_np),
	NO("+47", R.string.country_no),
	NE("+227", R.string.country_ne),
	DK("+45", R.string.country_dk),
	DO("+1", R.string.country_do),
	DM("+1", R.string.country_dm),
	TL("+670", R.string.country_tl),
	LA("+856", R.string.country_la),
	LR("+231", R.string.country_lr),
	LV("+371", R.string.country_lv),
	RU("+7", R.string.country_ru),
	LB("+961", R.string.country_lb),
	LS("+266", R.string.country_ls),
	RE("+262", R.string.country_re),
	RO("+40", R.string.country_ro),
	LU("+352", R.string.country_lu),
	RW("+250", R.string.country_rw),
	LY("+218", R.string.country_ly),
	LT("+370", R.string.country_lt),
	LI("+423", R.string.country_li),
	MG("+261", R.string.country_mg),
	MQ("+596", R.string.country_mq),
	YT("+262", R.string.country_yt),
	MO("+853", R.string.country_mo),
	MK("+389", R.string.country_mk),
	MW("+265", R.string.country_mw),
	MY("+60", R.string.country_my),
	ML("+223", R.string.country_ml),
	IM("+44", R.string.country_im),
	MX("+52", R.string.country_mx),
	MC("+377", R.string.country_mc),
	MA("+212", R.string.country_ma),
	MU("+230", R.string.country_mu),
	MR("+222", R.string.country_mr),
	MZ("+258", R.string.country_mz),
	ME("+382", R.string.country_me),
	MS("+1", R.string.country_ms),
	MD("+373", R.string.country_md),
	MV("+960", R.string.country_mv),
	MT("+356", R.string.country_mt),
	MN("+976", R.string.country_mn),
	VI("+1", R.string.country_vi),
	MM("+95", R.string.country_mm),
	FM("+691", R.string.country_fm),
	VU("+678", R.string.country_vu),
	BH("+973", R.string.country_bh),
	BB("+1", R.string.country_bb),
	VA("+379", R.string.country_va),
	BS("+1242", R.string.country_bs),
	BD("+880", R.string.country_bd),
	BM("+1", R.string.country_bm),
	BJ("+229", R.string.country_bj),
	VE("+58", R.string.country_ve),
	VN("+84", R.string.country_vn),
	BE("+32", R.string.country_be),
	BY("+375", R.string.country_by),
	BZ("+501", R.string.country_bz),
	BA("+387", R.string.country_ba),
	BW("+267", R.string.country_bw),
	BO("+591", R.string.country_bo),
	BI("+257", R.string.country_bi),
	BT("+975", R.string.country_bt),
	MP("+1", R.string.country_mp),
	BG("+359", R.string.country_bg),
	BR("+55", R.string.country_br),
	BN("+673", R.string.country_bn),
	WS("+685", R.string.country_ws),
	SA("+966", R.string.country_sa),
	SM("+39", R.string.country_sm),
	ST("+239", R.string.country_st),
	EH("+212", R.string.country_eh),
	SN("+221", R.string.country_sn),
	RS("+381", R.string.country_rs),
	SC("+248", R.string.country_sc),
	LC("+1758", R.string.country_lc),
	VC("+1", R.string.country_vc),
	SH("+290", R.string.country_sh),
	SO("+252", R.string.country_so),
	SB("+677", R.string.country_sb),
	SD("+249", R.string.country_sd),
	SR("+597", R.string.country_sr),
	LK("+94", R.string.country_lk),
	SJ("+47", R.string.country_sj),
	SZ("+268", R.string.country_sz),
	SE("+46", R.string.country_se),
	CH("+41", R.string.country_ch),
	ES("+34", R.string.country_es),
	SK("+421", R.string.country_sk),
	SI("+386", R.string.country_si),
	SY("+963", R.string.country_sy),
	SL("+232", R.string.country_sl),
	AE("+971", R.string.country_ae),
	AW("+297", R.string.country_aw),
	AM("+374", R.string.country_am),
	AR("+54", R.string.country_ar),
	IS("+354", R.string.country_is),
	HT("+509", R.string.country_ht),
	IE("+353", R.string.country_ie),
	AZ("+994", R.string.country_az),
	AF("+93", R.string.country_af),
	AD("+376", R.string.country_ad),
	AL("+355", R.string.country_al),
	DZ("+213", R.string.country_dz),
	AO("+244", R.string.country_ao),
	AG("+1", R.string.country_ag),
	ER("+291", R.string.country_er),
	EE("+372", R.string.country_ee),
	EC("+593", R.string.country_ec),
	ET("+251", R.string.country_et),
	SV("+503", R.string.country_sv),
	VG("+1", R.string.country_vg),
	IO("+246", R.string.country_io),
	YE("+967", R.string.country_ye),
	OM("+968", R.string.country_om),
	AU("+61", R.string.country_au),
	HN("+504", R.string.country_hn),
	AX("+358", R.string.country_ax),
	WF("+681", R.string.country_wf),
	JO("+962", R.string.country_jo),
	UG("+256", R.string.country_ug),
	UY("+598", R.string.country_uy),
	UZ("+998", R.string.country_uz),
	UA("+380", R.string.country_ua),
	IQ("+964", R.string.country_iq),
	IR("+98", R.string.country_ir),
	IL("+972", R.string.country_il),
	EG("+20", R.string.country_eg),
	IN("+91", R.string.country_in),
	ID("+62", R.string.country_id),
	JM("+1", R.string.country_jm),
	ZM("+260", R.string.country_zm),
	JE("+44", R.string.country_je),
	GQ("+240", R.string.country_gq),
	KP("+850", R.string.country_kp),
	CF("+236", R.string.country_cf),
	TW("+886", R.string.country_tw),
	DJ("+253", R.string.country_dj),
	GI("+350", R.string.country_gi),
	ZW("+263", R.string.country_zw),
	TD("+235", R.string.country_td),
	CZ("+420", R.string.country_cz),
	CL("+56", R.string.country_cl),
	CM("+237", R.string.country_cm),
	KZ("+7", R.string.country_kz),
	QA("+974", R.string.country_qa),
	KH("+855", R.string.country_kh),
	KE("+254", R.string.country_ke),
	KY("+1", R.string.country_ky),
	KM("+269", R.string.country_km),
	CR("+506", R.string.country_cr),
	CC("+61916", R.string.country_cc),
	CI("+225", R.string.country_ci),
	CO("+57", R.string.country_co),
	CG("+242", R.string.country_cg),
	CU("+53", R.string.country_cu),
	KW("+965", R.string.country_kw),
	CK("+682", R.string.country_ck),
	HR("+385", R.string.country_hr),
	CX("+6194", R.string.country_cx),
	KG("+996", R.string.country_kg),
	KI("+686", R.string.country_ki),
	TZ("+255", R.string.country_tz),
	TR("+90", R.string.country_tr),
	TG("+228", R.string.country_tg),
	TO("+676", R.string.country_to),
	TM("+993", R.string.country_tm),
	TV("+688", R.string.country_tv),
	TN("+216", R.string.country_tn),
	PA("+507", R.string.country_pa),
	PY("+595", R.string.country_py),
	PK("+92", R.string.country_pk),
	PG("+675", R.string.country_pg),
	PW("+680", R.string.country_pw),
	PS("+970", R.string.country_ps),
	FO("+298", R.string.country_fo),
	PE("+51", R.string.country_pe),
	PT("+351", R.string.country_pt),
	FK("+500", R.string.country_fk),
	PL("+48", R.string.country_pl),
	PR("+1787", R.string.country_pr),
	GF("+594", R.string.country_gf),
	FJ("+679", R.string.country_fj),
	FI("+358", R.string.country_fi),
	HU("+36", R.string.country_hu),;

	/**
	 * Dialing prefix including the leading '+', e.g. "+82"; toString returns it as well.
	 */
	private String countryNum;
	/**
	 * A string resource id, not text; it is resolved into a name on each getCountryName call.
	 */
	private int countryName;

	public String getCountryNum() {
		return countryNum;
	}

	CountryCode(String countryNum, int countryName) {
		this.countryNum = countryNum;
		this.countryName = countryName;
	}

	public String getCountryName() {
		// Reads the name through the application context on every call, so the result follows the
		// app's current resources; MainApplication must already hold a context.
		return MainApplication.getAppContext().getString(countryName);
	}

	@Override
	public String toString() {
		// Converting a constant to a string gives its prefix, e.g. "+82", not its name "KR".
		return countryNum;
	}

	/**
	 * 국가코드와 번호를 분리한 phoneNumber[]를 재조합 후 PhoneNumberUtils를 이용해 포맷팅한다.
	 */
	public static String formattingPhoneNumber(String[] phoneNumber) {
		// Expects phoneNumber[0] to be the prefix, e.g. "+82", and phoneNumber[1] the rest. The
		// region is the matching constant name, or null when no prefix matches exactly.
		String countryCode = getCountryCodeFromNumber(phoneNumber[0]);
		if(Build.VERSION.SDK_INT >= 21) {
			// Formats the rejoined number, e.g. "+82" + "1012345678" with region "KR".
			return PhoneNumberUtils.formatNumber(phoneNumber[0]+phoneNumber[1], countryCode);
		}
		// The one-argument formatNumber has no region input, so the prefix is kept outside the
		// formatted part. Example ["+82","1012345678"]: "01012345678" is formatted, then
		// substring(1) drops the added leading digit. This assumes the formatted text still starts
		// with that '0'. The result is "+82 " followed by the formatted rest.
		return phoneNumber[0] + " " + PhoneNumberUtils.formatNumber("0"+phoneNumber[1]).substring(1);
	}

	/**
	 * 국가 코드가 붙어있는 번호를 국가 코드 형식으로 분리 후 포맷팅한다.
	 */
	public static String formattingPhoneNumberWithCountryCode(String number){
		// Null input gives an empty string rather than null.
		if(number == null) return "";
		String newNumber = separateCountryCode(number);
		// separateCountryCode inserts one space between prefix and rest, e.g. "+82 1012345678"
		// gives ["+82","1012345678"]. When parsing failed, the number comes back unchanged,
		// usually with no space, so it is one part.
		String[] nums = newNumber.split(" ");
		// Only an exact two-part split is formatted; any other shape, including input that already
		// had extra spaces, is returned as separated.
		if(nums != null && nums.length == 2){
			return CountryCode.formattingPhoneNumber(nums);
		}
		return newNumber;
	}

	/**
	 * 국가 코드가 붙어있는 번호를 라이브러리를 이용해 분리 후 국가 코드와 나머지 번호를 공백으로 구분해 리턴한다.
	 */
	public static String separateCountryCode(String number){
		try{
			if(number != null) {
				// An empty default region means only numbers written with a leading '+' can be
				// parsed. Other input throws, and the catch below returns it unchanged.
				int cc = PhoneNumberUtil.getInstance().parse(number, "").getCountryCode();
				String countryCode = "+" + cc;
				// Every occurrence of the prefix is replaced by a space, then the prefix is put
				// back in front. Example: "+821012345678" becomes " 1012345678" and then "+82
				// 1012345678". Because the '+' is part of the match, normally only the leading
				// prefix is touched.
				number = countryCode + number.replace(countryCode," ");
			}
		}catch(Exception e){
		}
		// Either the separated form or, on null or any parse failure, the input as given.
		return number;
	}

	/**
	 * 국가번호(예: +82)에 해당하는 첫 번째 국가 코드 이름을 리턴한다.
	 */
	public static String getCountryCodeFromNumber(String phoneNumber) {
		// Needs a leading '+' and exact equality. "+82" matches, but "82" or "+82 10" return null.
		// On a match it returns name(), e.g. "KR".
		if(phoneNumber != null && phoneNumber.startsWith("+")) {
			CountryCode[] values = CountryCode.values();
			for (int i = 0; i < values.length; i++) {
				if (phoneNumber.equals(values[i].countryNum)) {
					return values[i].name();
				}
			}
		}
		// This null becomes the region argument in formattingPhoneNumber.
		return null;
	}

	/**
	 * Reverse lookup from a constant name to its prefix, e.g. "KR" to "+82". Matching is exact and
	 * case-sensitive, so "kr" gives null. Names are unique, so at most one constant matches.
	 */
	public static String getNumberFromCode(String code) {
		if(code != null) {
			CountryCode[] values = CountryCode.values();
			for (int i = 0; i < values.length; i++) {
				if (code.equals(values[i].name())) {
					return values[i].countryNum;
				}
			}
		}
		return null;
	}
}
