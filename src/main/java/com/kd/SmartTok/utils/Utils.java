/*
 * Static helpers shared across the app: a single progress dialog, lenient string-to-number
 * parsing, hex and MD5 encoding, case conversion and padding, soft-keyboard and input-filter
 * control, view-tree walking, key=value path encoding, version comparison, phone formatting, file
 * deletion, a ping check and private shared-preference storage. Most string helpers route through
 * isNull and substr, so blank or whitespace-only input and out-of-range indexes give empty results
 * instead of exceptions. StartProgressDialog and EndProgressDialog share the static waitDialog
 * field and are meant to be called as a pair. The remaining methods are independent of each other.
 */
package com.kd.SmartTok.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.kd.SmartTok.common.Constants;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

public class Utils {
	
	/**
	 * Holds the one dialog opened by StartProgressDialog; each new start overwrites it, so only
	 * the latest dialog can be closed through EndProgressDialog.
	 */
	public static Dialog waitDialog;
	
	/**
	 * Replaces waitDialog without dismissing a dialog that may already be showing, then shows the
	 * new one at once.
	 */
	public static void StartProgressDialog(Context ctx, String title, String msg)
	{
		waitDialog = getDefaultWaitDialog(ctx, title, msg);
		waitDialog.show();
	}
	
	public static void EndProgressDialog()
	{
		if(waitDialog != null && waitDialog.isShowing())
		{
			// The dismiss runs one second later on this thread's Looper and reads the field at
			// that moment, so a dialog started within that second is the one closed.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					waitDialog.dismiss();
					
				}
				
			}, 1000);
		}
	}
	
	/**
	 * Builds an indeterminate spinner the user can cancel with Back; the caller decides when to
	 * show it.
	 */
	public static Dialog getDefaultWaitDialog(Context ctx, String title, String msg) {
		ProgressDialog progressDialog = new ProgressDialog(ctx);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);        
		progressDialog.setTitle(title);
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		return progressDialog;
	}
	
	protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();
	
	public static byte[] hexStringToByteArray(String s) {
    	// Each pair of characters is parsed as one base-16 byte, e.g. "0AFF" gives {0x0A,
    	// (byte)0xFF = -1}; with an odd length the last character is ignored, and a non-hex pair
    	// throws NumberFormatException.
    	byte[] b = new byte[s.length() / 2];
    	for (int i = 0; i < b.length; i++) {b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);}
	    return b;
	}
	
	public static String byteArrayToHexString(byte[] b) {
		char[] chars = new char[b.length * 2];
		for(int i=0; i<b.length; i ++)
		{
			// Masking with 0xFF turns a negative byte into 0..255 before it is split into its high
			// and low nibbles, so {-1, 10} becomes "FF0A" in uppercase.
			int v = b[i] & 0xFF;
			chars[i * 2] = hexArray[v >>> 4];
			chars[i * 2 + 1] = hexArray[v & 0x0F];
		}
	    return new String(chars);
	}

	/**
	 * Matches a 1 to 256 character local part, '@', a domain label that begins with a letter or
	 * digit, then one or more dot segments that each begin with a letter.
	 */
	public static final Pattern EMAIL_ADDRESS = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z][a-zA-Z\\-]{0,25})+");
	
	public static boolean checkNumber(String str)
    {
		if (isNull(str)) {return false;}
		char chk;
		for(int i = 0; i < str.length(); i ++)
		{
			chk = str.charAt(i);
			// Accepts digits, a '-' only at index 0, and any number of '.', so "1.2.3" passes
			// while "1-2" and blank input fail.
			if((chk >= '0' && chk <= '9') || (chk == '-' && i == 0) || (chk == '.'))
			{}else {
				return false;
			}
		}
		return true;
    }
	
	public static String selectNumber(String str)
    {
		String ret = "";
		if (isNull(str)) {return ret;}
		char chk;
		for(int i = 0; i < str.length(); i ++)
		{
			chk = str.charAt(i);
			// Keeps only digits plus a leading '-', dropping everything else, e.g. "010-1234-5678"
			// becomes "01012345678".
			if((chk >= '0' && chk <= '9') || (chk == '-' && i == 0))
			{
				ret += substr(str, i, i + 1);
			}
		}
		return ret;
    }

	public static int ATOI(String str) {
		return ATOI(str, false);
	}
	/**
	 * Collects digits and a '-' at index 0; by default it stops at the first other character
	 * ("12ab34" gives 12), and with skipUnexpect it skips such characters ("12ab34" gives 1234).
	 * Leading spaces stop the scan at once, so " 5" gives 0.
	 */
	public static int ATOI(String str, boolean skipUnexpect)
	{
		if (isNull(str)) {return 0;}
		char chk;
		String temp = "";
		for(int i = 0; i < str.length(); i ++)
		{
			chk = str.charAt(i);
			if((chk >= '0' && chk <= '9') || (chk == '-' && i == 0))
			{
				temp += substr(str, i, i + 1);
			}else {
				if (skipUnexpect) continue;
				break;
			}
		}

		int ret = 0;
		if (isNull(temp)) return ret;

		// A lone "-" or a value beyond int range fails to parse and leaves the result at 0.
		try {
			ret = Integer.parseInt(temp);
		}catch (Exception e)
		{
		}

		return ret;
    }

    public static short ATOS(String str)
    {
    	// The cast keeps only the low 16 bits, so values outside the short range wrap around.
    	return (short)ATOI(str);
    }

	public static String ITOA(int n)
	{
		return Integer.toString(n);
	}
	public static String LTOA(long n)
	{
		return Long.toString(n);
	}

    public static long ATOL(String str) {
		return ATOL(str, false);
	}
	public static long ATOL(String str, boolean skipUnexpect)
	{
		if (isNull(str)) {return 0;}
		char chk;
		String temp = "";
		for(int i = 0; i < str.length(); i ++)
		{
			chk = str.charAt(i);
			if((chk >= '0' && chk <= '9') || (chk == '-' && i == 0))
			{
				temp += substr(str, i, i + 1);
			}else {
				if (skipUnexpect) continue;
				break;
			}
		}

		// Uses the same digit scan as ATOI, but the result is parsed as a long and no exception is
		// caught here.
		return Long.parseLong(isNull(temp)?"0":temp);
    }

    public static float ATOF(String str)
    {
		if (isNull(str)) {return 0.0f;}
    	char chk;
		int isDot = 0;
    	String temp = "";
		for(int i = 0; i < str.length(); i ++)
		{
			chk = str.charAt(i);
			if((chk >= '0' && chk <= '9') || (chk == '-' && i == 0))
			{
				temp += substr(str, i, i + 1);
			}else {
				if (chk == '.')
				{
					// A '.' seen before any digit gets a "0" put in front of it, so ".5" becomes
					// "0.5"; a second '.' ends the scan, so "1.2.3" gives 1.2.
					if (isNull(temp)) {temp = "0";}
					if (++isDot == 1)
					{
						temp += substr(str, i, i + 1);
						
					}else {
						break;
					}
				}else {
					break;
				}
				
			}
		}
		return Float.parseFloat(isNull(temp)?"0":temp);
    }
    
    public static String FTOA(float n)
    {
    	return Float.toString(n);
    }
    public static String DTOA(double n)
    {
    	return Double.toString(n);
    }
    
    public static String makeMD5(String str) {
		String md5 = "";
        if (isNull(str)) { return md5; }

        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            byte[] messageDigest = digest.digest();
            for (int i = 0; i < messageDigest.length; i++) {
                // Writes each digest byte as two lowercase hex digits, giving 32 characters; blank
                // input returns "" without hashing.
                sb.append(Integer.toString((messageDigest[i] & 0xf0) >> 4, 16));
                sb.append(Integer.toString(messageDigest[i] & 0x0f, 16));
            }
            md5 = sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }

        return md5;
    }

    
    public static boolean isNull(Object obj) {
        if (obj == null) { return true; }

        if (obj instanceof String) {
            // A String made only of whitespace counts as null; any other non-null object never
            // does.
            return "".equals(((String) obj).trim());
        }

        return false;
    }

    public static String Null(String str)
    {
    	// Blank strings become ""; other strings are returned untrimmed.
    	return isNull(str)?"":str;
    }

    public static int dp2px(Context context, float v)
    {
    	if(context == null) return (int)v;
		float xScreen = context.getResources().getDisplayMetrics().widthPixels;
		// Works out the screen width in dp, e.g. 1080 px at density 3 gives 360 dp; a null context
		// returns v truncated.
		int   xDpAll  = (int) (xScreen / context.getResources().getDisplayMetrics().density);
		// A negative v counts back from the right edge: with 360 dp, v = 10 gives 10/360*1080 = 30
		// px and v = -10 gives 350 dp, or 1050 px.
		float xDp     = v < 0.0 ? xDpAll + v : v;
		float result  = xDp / xDpAll * xScreen;
		return (int)result;
	}

	/**
	 * 소프트키 숨김
	 * @param activity
	 */
	public static void hideSoftKey(Activity activity)
	{
		if(activity == null)
		{
			return;
		}

		try
		{
			InputMethodManager oImm        = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when no view has focus; the exception that follows is
			// swallowed, so nothing happens.
			IBinder            oWindowToken = activity.getCurrentFocus().getWindowToken();
			oImm.hideSoftInputFromWindow(oWindowToken, 0);
		}
		catch(Exception e)
		{
		}
	}

	public static void setSoftKeyControl(Activity activity, final int id, final boolean isShow)
	{
		if(activity == null || id == 0)
		{
			return;
		}
		EditText oEtBuf = (EditText) activity.findViewById(id);
		// Looks up the view by id and casts it to EditText, then acts immediately through the
		// application context.
		setSoftKeyControl(activity.getApplicationContext(), oEtBuf, isShow, true);
	}
	
	/**
	 * 키보드 보이기/감추기 유틸
	 * @param context
	 * @param et
	 * @param isShow
	 * @param immediate true이면 즉시, false이면 10ms 후에 처리
	 */
	public static void setSoftKeyControl(final Context context, final EditText et, final boolean isShow, boolean immediate)
	{
		if(et == null)
		{
			return;
		}
		
		if(!immediate)
		{
			// new Handler() binds to the calling thread's Looper, so the delayed path must run on
			// a thread that has one, normally the main thread.
			Handler handler = new Handler();
			Runnable ft     = new Runnable()
			{
				public void run()
				{
					if(isShow)
					{
						et.requestFocus();
					}
					else
					{
						et.clearFocus();
					}
					
					InputMethodManager oImm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					if(isShow)
					{
						oImm.showSoftInput(et, 0);
					}
					else
					{
						oImm.hideSoftInputFromWindow(et.getWindowToken(), 0);
					}
				}
			};
			
			handler.postDelayed(ft, 10L);
		}
		else
		{
			if(isShow)
			{
				et.requestFocus();
			}
			else
			{
				et.clearFocus();
			}
			
			InputMethodManager oImm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(isShow)
			{
				oImm.showSoftInput(et, 0);
			}
			else
			{
				oImm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			}
		}
	}
	
	/**
	 * 영문 & 숫자만 필터링
	 */
	public static InputFilter filterAlphaNum = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
			// Rejects the whole inserted chunk when any character is outside ASCII letters and
			// digits; returning null keeps the input as typed.
			if (!ps.matcher(source).matches()) {
				return "";
			}
			return null;
		}
	};

	public static InputFilter filterAlphaNumKor = new InputFilter()
	{
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			String regEx = "^[a-zA-Z0-9ㄱ-ㅎㅏ-ㅣ가-힣"
					+"\\u318D"     // ㆍ
					+"\\u119E"     // ᆞ
					+"\\u11A2"     // ᆢ
					+"\\u2022"     // •
					+"\\u2025"     // ‥
					+"a\\u00B7"    // a·
					+"\\uFE55"     // ﹕
					+"]+$";
			// The class admits ASCII letters and digits, Hangul jamo and syllables, and the listed
			// middle-dot style symbols; a chunk with any other character is replaced by "".
			if(!Pattern.compile(regEx).matcher(source).matches())
			{
				return "";
			}
			return null;
		}
	};

	/**
	 * Unlike the two filters above, this one and filterlength are instance fields, so a Utils
	 * object is needed to reach them.
	 */
	public InputFilter filterKor = new InputFilter()
	{
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			String regEx = "^[ㄱ-ㅎㅏ-ㅣ가-힣"
					+"\\u318D"     // ㆍ
					+"\\u119E"     // ᆞ
					+"\\u11A2"     // ᆢ
					+"\\u2022"     // •
					+"\\u2025"     // ‥
					+"a\\u00B7"    // a·
					+"\\uFE55"     // ﹕
					+"]+$";
			
			if(!Pattern.compile(regEx).matcher(source).matches())
			{
				return "";
			}
			return null;
		}
	};
	
	/**
	 * Limits an EditText to 15 characters when passed to setFilters.
	 */
	public InputFilter[] filterlength = { new InputFilter.LengthFilter(15) };

	/**
	 * 문자열의 해당 문자열을 대문자로 변환한다.
	 * @param strSrc
	 * @return
	 */
	public static String toUpperCase(String strSrc)
	{
		if (isNull(strSrc)) {return "";}
		String strTrans = "";

		for(int i=0; i<strSrc.length(); i++)
		{
			String currStr = substr(strSrc, i, i+1);
			char ch = currStr.charAt(0);
			if(ch>='a'  && ch <='z')
			{
				// Only ASCII 'a' to 'z' change, by subtracting 32; other characters are copied as
				// they are, e.g. "aB1" becomes "AB1".
				strTrans += (char) ((ch & 0xFF) - 32);
			}
			else
			{
				strTrans += currStr;
			}
		}

		return strTrans;
	}

	/**
	 * 문자열의 해당 문자열을 소문자로 변환한다.
	 * @param strSrc
	 * @return
	 */
	public static String toLowerCase(String strSrc)
	{
		if (isNull(strSrc)) {return "";}

		String strTrans = "";

		for(int i=0; i<strSrc.length(); i++)
		{
			String currStr = substr(strSrc, i, i+1);
			char ch = currStr.charAt(0);
			if(ch>='A'  && ch <='Z')
			{
				// Only ASCII 'A' to 'Z' change, by adding 32; non-ASCII letters are left
				// untouched.
				strTrans += (char) ((ch & 0xFF) + 32);
			}
			else
			{
				strTrans += currStr;
			}
		}

		return strTrans;
	}
	
	/**
	 * 문자열의 패딩 처리 - 입력 문자열 오른쪽에 지정된 채움 문자로 패딩. 예) padding ( "3", "0", 4 ) -> "3000"
	 * @param String src: 입력 문자열
	 * @param String fill: 채움 문자열 
	 * @param int len: 최종 값의 길이 (src길이 + 채움 Length)
	 * @return
	 */
	public static String padding(String src, String fill, int len) {
		return padding(src, fill, len, false);
	}
	public static String padding(String src, String fill, int len, boolean forward) {
		String rtn = isNull(src) ? "" : src;
		// The input is returned unchanged when the fill is blank or longer than one character,
		// when len is zero or less, or when it is already at least len long.
		if (isNull(fill) || len <= 0) { return src; }
		if (rtn.length() >= len) { return src; }
		if(fill.length()!=1) { return src; }
		
		int	 lengthGap = len - rtn.length();
		 		
		for (int i = 0; i < lengthGap; i++)
		{
			// One fill character is added per missing position, in front when forward is true,
			// e.g. ("7", "0", 4, true) gives "0007".
			src = (forward? fill:"") + src + (!forward ? fill: "");
		}
		
		return src;
	}
	
	/**
	 * 문자열을 포맷 맞춰 잘라준다.
	 * @param str:문자열, 	start:시작, 	end:끝 위치
	 * @return
	 */
	public static String substr(String str, int start, int end) {
		String rtn = "";
		try {
			// Any exception, from a null string or bad indexes, yields "" instead of being thrown.
			rtn = str.substring(start, end);
		} catch(Exception e)
		{ 
		}
		return rtn;
	}

	/**
	 * 문자열을 포맷 맞춰 잘라준다.
	 * @param str:문자열, start:시작
	 * @return
	 */
	public static String substr(String str, int start) {
		String rtn = "";
		try {
			rtn = str.substring(start);
		} catch(Exception e)
		{
		}
		return rtn;
	}
	
	/**
	 * 문자열 루틴 함수 loc
	 * @param str:문자열, old:찾을 문자열
	 * @return
	 */
	public static int loc(String str, String old) {
		int rtn = -1;
		try {
			// A null str returns -1, the same as "not found".
			rtn = str.indexOf(old);
		} catch(Exception e)
		{ }
		return rtn;
	}
	
	/**
	 * 문자열 루틴 함수 loc
	 * @param str:문자열, old:찾을 문자열
	 * @return
	 */
	public static int loc(String str, String old, int start) {
		int rtn = -1;
		try {
			rtn = str.indexOf(old, start);
		} catch(Exception e)
		{ }
		return rtn;
	}
	
	/**
	 * ArrayList의 추가하는 처리한다.
	 * @param args
	 */
	public static ArrayList<Object> arg(Object... args)
	{
		ArrayList<Object> list = new ArrayList<Object>();
		for(Object o : args)
		{
			list.add(o);
		}
		return list;
	}
	
	/**
	 * 리소스 아이디에서 이미지의 넓이를 가져온다.
	 * @param res
	 * @param resid
	 * @return
	 */
	public static int getImageWidth(Resources res, int resid)
	{
		// 이미지 정보를 얻는다.
		Bitmap bm = BitmapFactory.decodeResource(res, resid);
		// The whole bitmap is decoded only to read its width and then recycled at once; a failed
		// decode gives 0.
		int width = 0;
		if (bm != null)
		{
			width = bm.getWidth();
			bm.recycle();
		}else {
			width = 0;
		}
		return width;
	}
	
	/**
	 * 뷰 그룹 안의 TextView 폰트를 변경한다. (굵은 글씨는 boldFont 적용)
	 * @param view
	 * @param defaultFont
	 * @param boldFont
	 * @return
	 */
	public static Object changeFont(ViewGroup view, Typeface defaultFont, Typeface boldFont)
    {
		if(view == null || defaultFont == null) {return null;}
		View[] m_list = getChildViews(view);
		if(m_list != null && m_list.length > 0)
		{
			for(View m : m_list)
			{
    			if(m instanceof TextView)
    			{
    				// A view keeps a bold face only if it already had a bold Typeface and a
    				// boldFont was given; every other TextView gets defaultFont.
    				if(boldFont != null && ((TextView)m).getTypeface() != null && ((TextView)m).getTypeface().isBold())
    				{
    					((TextView)m).setTypeface(boldFont);
    				}else
    				{
    					((TextView)m).setTypeface(defaultFont);
    				}
    				
    			}else if(m instanceof ViewGroup)
    			{
    				// Each path of this method returns null, so this early return never fires and
    				// the whole tree is visited.
    				Object r = changeFont((ViewGroup)m, defaultFont, boldFont);
    				if(r != null)
    				{
    					return r;
    				}
    			}
    		}
		}
		return null;
    }
	
	/**
	 * 등록한 태그값이 있는 뷰를 찾아 리턴해준다.
	 * @param m_View
	 * @param m_Tag
	 * @return
	 */ 
	public static Object findAllView(ViewGroup m_View, Object m_Tag)
	{
		if(m_View == null) { return null; }
		View[] arrView = getChildViews(m_View);
		if(arrView != null)
		{
			for(View m : arrView)
			{
				// Searches depth-first in child order and returns the first descendant whose tag
				// equals m_Tag; the root's own tag is not checked.
				if(m.getTag() != null && m.getTag().equals(m_Tag))
				{
					return m;
				}
				if(m instanceof ViewGroup)
				{
					Object r = findAllView((ViewGroup)m, m_Tag);
					if(r != null)
					{
						return r;
					}
				}
			} 
		}
		return null;
	}
	
	/**
	 * 각각의 뷰마다 리스너와 자식 뷰를 해제시켜 버린다.
	 */ 
	public static void removeAllView(ViewGroup m_View)
	{
		removeAllView(m_View, null);
	}
	public static void removeAllView(ViewGroup m_View, String m_Tag)
	{
		if(m_View == null) { return; }
		// With no tag every group is cleared; with a tag, only groups whose own tag equals it have
		// their background callback and listeners removed.
		if(m_View.getBackground() != null && (isNull(m_Tag) || m_Tag.equals(m_View.getTag())))
		{
			m_View.getBackground().setCallback(null);
			m_View.setOnTouchListener(null);
			m_View.setOnClickListener(null);
		}
		View[] arrView = getChildViews(m_View);
		if(arrView != null)
		{
			for(View m : arrView)
			{
				// These checks use the tag of the parent group m_View, not of the child, so with a
				// tag a child is cleared only when its parent carries that tag.
				if(m instanceof ImageView && (isNull(m_Tag) || m_Tag.equals(m_View.getTag())))
				{
					((ImageView)m).setOnTouchListener(null);
					m.setOnClickListener(null);
				}else if(m instanceof AdapterView<?>)
				{
				}else if(m instanceof ViewGroup)
				{
					removeAllView((ViewGroup)m, m_Tag);
					try
					{
						if(isNull(m_Tag) || m_Tag.equals(m_View.getTag()))
						{
							((ViewGroup)m).removeAllViews();
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			} 
		}
		// AdapterView does not support removeAllViews, so its children are left in place.
		if(!(m_View instanceof AdapterView<?>))
		{
			try
			{
				if(isNull(m_Tag) || m_Tag.equals(m_View.getTag()))
				{
					m_View.removeAllViews();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private static View[] getChildViews(ViewGroup m_View)
    {
    	View[] m_list = null;
    	if(m_View == null) { return null; }
    	int m_ChildNumber = m_View.getChildCount();
    	if(m_ChildNumber > 0)
    	{
    		// Copies the children into an array first so callers can remove views while they
    		// iterate; no children gives null rather than an empty array.
    		m_list = new View[m_ChildNumber];
			for (int i = 0; i < m_ChildNumber; i++)
			{
				m_list[i] = m_View.getChildAt(i);
			}
    	}
    	return m_list;
    }
	
	/**
	 * 이미지 파일업로드시 URI에서 파일의 실경로를 가져온다.
	 * @param mContext
	 * @param uri
	 * @return null when the provider gives no row or no _data column
	 */
	public static String getPathFromUri(Context mContext, Uri uri)
	{
		Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
		String path = null;
		// Reads only the first row's "_data" column; the cursor is closed before the result is
		// returned.
		if (cursor.moveToNext() && cursor.getColumnIndex("_data") >= 0) {path = cursor.getString(cursor.getColumnIndex("_data"));}
        cursor.close();
		return path;
	}

	public static String urlencode(String strSrc)
	{
		if (isNull(strSrc)) return "";

		// Only '&' is escaped as "%26"; urldecode reverses just that one substitution.
		return strSrc.replaceAll("&", "%26");
	}

	public static String urldecode(String strSrc)
	{
		if (isNull(strSrc)) return "";

		return strSrc.replaceAll("%26", "&");
	}
	
	/**
	 * 특정 뷰의 Enable 상태를 설정한다.
	 * @param pView
	 * @param nViewId
	 * @param value
	 * @return
	 */
	public static View setEnable(View pView, int nViewId, boolean value)
	{
		if(pView == null || nViewId == 0)
			return null;

		View v_view = pView.findViewById(nViewId);
		
		if(v_view != null )
		{
			v_view.setEnabled(value);
			// Pressed is set to the opposite of enabled, so a disabled view also looks pressed.
			v_view.setPressed(!value);
		}
		
		return v_view;
	}

	/**
	 * 특정 뷰의 Visibility를 시켜준다. (View/GONE/INVISIBLE).
	 * @param pView
	 * @param nViewId
	 * @param nValue
	 * @return
	 */
	public static View setVisible(View pView, int nViewId, int nValue)
	{
		if(pView == null || nViewId == 0)
			return null;

		View v_view = pView.findViewById(nViewId);
		
		if(v_view != null )
		{
			v_view.setVisibility(nValue);
		}
		
		return v_view;
	}

	/**
	 * TextView의 text 변경 시켜준다.
	 * @param pView
	 * @param nViewId
	 * @param message
	 */
	public static void setText(View pView, int nViewId, String message)
	{
		setText(pView, nViewId, message,  View.VISIBLE);

	}

	public static void setText(View pView, int nViewId, String message, int nZeroValue)
	{
		if(pView == null || nViewId == 0) return;
		
		View v_view = pView.findViewById(nViewId);
		if(v_view != null)
		{
			if(v_view instanceof TextView) ((TextView)v_view).setText(message);
			// A blank message switches the view to nZeroValue; the default overload passes
			// VISIBLE, so it never hides the view.
			v_view.setVisibility(isNull(message) ? nZeroValue : View.VISIBLE);
		}
	}

	/**
	 * TextView의 text 가져오기
 	 * @param pView
	 * @param nViewId
	 * @return
	 */
	public static String getText(View pView, int nViewId)
	{
		if(pView == null || nViewId == 0)
			return "";

		View v_view = pView.findViewById(nViewId);
		if(v_view != null)
		{
			if(v_view instanceof TextView)
				return ((TextView)v_view).getText().toString();
		}

		return "";
	}

	/**
	 * KEY값을 배열로 리턴한다.
	 * @param oData
	 * @return
	 */
	public static Object[] getKeys(LinkedHashMap<String, String> oData)
	{
		if(oData == null) return null;
		// The keys come back in insertion order, since the map is a LinkedHashMap.
		return oData.keySet().toArray();
	}


	public static String HashMap2Path(LinkedHashMap<String, String> oData, String strSep)
	{
		String strPath = "";
		Object[] oKeys = null;

		if(oData != null && oData.size() > 0)
		{
			oKeys = getKeys(oData);

			for(int i=0; i<oKeys.length; i++)
			{
				// Values have '&' and '%' turned into spaces before encoding, so they cannot break
				// the separator or the decoding; {"a":"x&y","b":"1"} with "&" gives "a=x y&b=1".
				strPath += strSep + urlencode(oKeys[i].toString())
						 + "=" + urlencode(oData.get(oKeys[i]).replaceAll("&", " ").replaceAll("%", " "));
			}

			// Each pair is added with the separator in front, so its length is cut from the start
			// of the result.
			if(!isNull(strPath))
				strPath = strPath.substring(strSep.length());

		}

		return strPath;
	}
	
	public static LinkedHashMap<String, String> Path2HashMap(String strPath, String strSep)
	{
		LinkedHashMap<String, String> oRetData = new LinkedHashMap<String, String>();
		// split treats strSep as a regular expression, so separators such as "|" or "." must be
		// escaped by the caller.
		String[] oSplit = strPath.split(strSep);
		String strKey = "";
		String strVal = "";

		for(String strBuf : oSplit)
		{
			if(strBuf.indexOf("=") == -1)
			{
				strKey = strBuf;
				strVal = "";
			}
			else
			{
				strKey = urldecode(strBuf.substring(0, strBuf.indexOf("=")));
				strVal = urldecode(strBuf.substring(strBuf.indexOf("=")+1));
			}

			if(!isNull(strVal))
				strVal = strVal.trim();

			if(!isNull(strKey))
			{
				// Keys are lowercased only when their value is non-blank, so "Name=Kim&flag" gives
				// {"name":"Kim","flag":""}; text without '=' is kept as the key and is not
				// decoded.
				if(!isNull(strVal))
					strKey = toLowerCase(strKey);
				
				// A repeated key overwrites the earlier value but keeps its first position in the
				// map.
				oRetData.put(strKey, strVal);
			}
		}

		return oRetData;
	}
	
	/**
	 * 스마트폰 설정의 버전 정보를 파싱하여 구한 뒤, 
	 * 두 버전을 비교하여 음수, 0, 양수 값을 반환한다.
	 * @param mContext
	 * @param version
	 * @return
	 */
	public static int checkVersion(Context mContext, String version)
    {
		String thisVer 	= "";
		version 		= (isNull(version)?"":version);
		
		PackageInfo info;
        try {
            info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            thisVer = info.versionName;
                    
        } catch (PackageManager.NameNotFoundException e) {
           
        }

		if (isNull(thisVer)) thisVer = "";

		// A missing package name or versionName falls back to "", which compares as version 0.0.0.
		String[] oThisVersion = thisVer.split("[.]");
		String[] oArgVersion  = version.split("[.]");
		
		String strThisVer = "";
		String strArgVer = "";
		
		for(int i=0; i<3; i++)
		{
			// Each of the first three parts is zero-padded on the left to four digits, so "1.2.10"
			// becomes "000100020010"; a part longer than four characters is left as is.
			strThisVer += padding((i < oThisVersion.length) ? oThisVersion[i] : "0", "0", 4, true);
			strArgVer += padding((i < oArgVersion.length) ? oArgVersion[i] : "0", "0", 4, true);
		}

		// The sign follows string order: installed "1.2.10" against "1.10.0" compares "0002" with
		// "0010" and gives a negative value; the size of the value has no meaning.
		return strThisVer.compareTo(strArgVer);
    }

	public static String reSetPhoneNm(String phoneNm)
    {

		if (isNull(phoneNm))                return phoneNm;
		// The length limit applies to the raw input, before non-digits are stripped.
		if (phoneNm != null && phoneNm.length() < 9)    return phoneNm;

		String retPhoneNm   = phoneNm;
		retPhoneNm          = selectNumber(retPhoneNm);

		// The Seoul "02" prefix takes two digits and any other prefix takes three, with the last
		// four digits as the final group, e.g. "01012345678" becomes "010-1234-5678" and
		// "0212345678" becomes "02-1234-5678".
		if (retPhoneNm.startsWith("02"))
		{   // 서울지역
			retPhoneNm = retPhoneNm.substring(0, 2)
					+ "-"
					+ retPhoneNm.substring(2, retPhoneNm.length() - 4)
					+ "-"
					+ retPhoneNm.substring(retPhoneNm.length() - 4, retPhoneNm.length());
		}
		else
		{   // 서울 외지역
			retPhoneNm = retPhoneNm.substring(0, 3)
					+ "-"
					+ retPhoneNm.substring(3, retPhoneNm.length() - 4)
					+ "-"
					+ retPhoneNm.substring(retPhoneNm.length() - 4, retPhoneNm.length());
		}

		return retPhoneNm;
    }

	/**
	 * 예외처리 후 에러 로그를 리턴한다
	 * @param t
	 * @return
	 */
	public static String getStackTrace(Throwable t)
	{
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		Throwable cause = t;
		// Prints t and then each cause in turn into one buffer by following getCause until it
		// returns null.
		while (cause != null)
		{
			// Add cause to the buffer
			cause.printStackTrace(printWriter);
			if(cause != null)
			{
				// Prepare for next iteration
				cause = cause.getCause();
			}
		}
		String stTrace = stringWriter.toString();
		printWriter.close();
		return stTrace;
	}
	
	/**
	 * 이메일 형식 체크
	 * @param email
	 * @return
	 */
	public static boolean checkEmailForm(String email) {
		// The part before '@' allows only lowercase letters, digits, '_' and '-' between
		// separators; the domain needs at least one dotted label.
		return Pattern.matches("^[_a-z0-9-]+(.[_a-z0-9-]+)*@(?:\\w+\\.)+\\w+$", email); 
	}	

	/**
	 * 폴더 및 파일 삭제
	 * @param filePath
	 * @return
	 */
	public static int deleteFolder(String filePath)
	{
		File file = new File(filePath);

		if(file.exists())
		{
			// listFiles gives null for a plain file, so a file path skips the loop and the path is
			// deleted directly.
			File childFile[] = file.listFiles();

			if(childFile != null)
			{
				for(File childFiles : childFile)
				{
					if(childFiles.isDirectory())
					{
						deleteFolder(childFiles.getAbsolutePath());
					}
					else
					{
						childFiles.delete();
					}
				}
			}

			file.delete();
			// Returns 1 whenever the path existed, even if a delete call failed; 0 means nothing
			// was there.
			return 1;
		}
		else
		{
			return 0;
		}
	}

	//안드로이드 버전이 다르면 다이얼로그 테마도 다른 것을 적용해야함.
	public static AlertDialog.Builder getOSDefaultDialog(Context c)
	{
		// From API 21 on, the device default dialog theme is used; older versions use the
		// builder's default theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			return new AlertDialog.Builder(c, android.R.style.Theme_DeviceDefault_Dialog);
		}
		else
		{
			return new AlertDialog.Builder(c);
		}
	}
	

	
	///////////////////////
	// ping check
	///////////////////////
	public static boolean isCheckPing()
	{
		return isCheckPing(Constants.SERVER_URL);
	}
	
	public static boolean isCheckPing(String strURL)
	{
		boolean conning;
		
		Runtime runtime = Runtime.getRuntime();
		try
		{
			// ping -c : 반복 횟수 / -W : timeout
			Process proc    = runtime.exec("ping -c 1 -W 10 " + "ping.server.example");
			try
			{
				// Blocks the calling thread until the single ping ends, which can take up to the
				// 10-second timeout.
				proc.waitFor();
			}
			catch (InterruptedException e)
			{
				conning = false;
				Logs.e("proc.waitFor", e.getMessage());
				return conning;
			}
			
			int exVal = proc.exitValue();

			Logs.e("proc Value [[[" + exVal + "]]]"); //핑 성공 메세지 : 0
			
			// ping exits with 0 only when a reply arrived, so any other exit code counts as
			// unreachable.
			if(exVal == 0)
			{
				conning = true; //연결 성공
			}
			else
			{
				conning = false; //연결 실패
			}
		}
		catch (IOException e)
		{
			conning = false; //접속시도 예외처리 (접속 실패)
			Logs.e("runtime.exec()", e.getMessage());
		}
		return conning;
	}
	
	
	public static String loadString(Context oCon, String strKey)
	{
		// 키 값으로 데이터를 불러들임.    
		SharedPreferences oPref = oCon.getSharedPreferences(oCon.getPackageName() + "_preferences", Activity.MODE_PRIVATE);        // Activity.MODE_PRIVATE : 본 앱에서만 사용가능.

		// Reads the same "<package>_preferences" file that saveString writes; a key that was never
		// saved gives null.
		return oPref.getString(strKey, null);
	}
	
	/**
	 * 데이터 저장 함수 - String 형태 
	 * @param strKey
	 * @param strVal
	 */
	public static void saveString(Context oCon, String strKey, String strVal)
	{
		SharedPreferences.Editor oPrefEdt = null;
		SharedPreferences        oPref    = null;
		
		oPref    = oCon.getSharedPreferences(oCon.getPackageName() + "_preferences", Activity.MODE_PRIVATE);        // Activity.MODE_PRIVATE : 본 앱에서만 사용가능.
		oPrefEdt = oPref.edit();
		oPrefEdt.putString(strKey, strVal);
		// apply updates the in-memory values at once and writes them to disk in the background, so
		// a following loadString already sees the new value.
		oPrefEdt.apply();
	}
	
}
