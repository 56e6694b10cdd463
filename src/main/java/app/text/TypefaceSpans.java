package app.text;

import android.graphics.Typeface;
import android.text.style.TypefaceSpan;

/**
 * 功能：创建 Android 自带的 TypefaceSpan，用于在 Spannable 中插入字体样式。
 */
public abstract class TypefaceSpans {

    /**
     * 创建一个新的 TypefaceSpan，使用指定的字体样式。
     *
     * @param typeface 要应用的字体（Typeface）
     * @return 返回构造好的 TypefaceSpan 对象
     */
    public static TypefaceSpan newTypefaceSpan(Typeface typeface) {
        return new TypefaceSpan(typeface);
    }
}
