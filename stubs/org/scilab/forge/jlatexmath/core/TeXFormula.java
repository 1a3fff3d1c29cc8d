// Stand-in for JLaTeXMath Android 1.x (not served): only the members this app calls.
package org.scilab.forge.jlatexmath.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A LaTeX formula turned into plain text: symbols become their Unicode characters, simple
 * sub- and superscripts become small digits and letters, fractions become a/b and roots
 * become √. Lines split at \\.
 */
public class TeXFormula {
    private static final Map<String, String> SYMBOLS = new HashMap<>();
    private static final String SUPER_FROM = "0123456789+-=()ni";
    private static final String SUPER_TO = "⁰¹²³⁴⁵⁶⁷⁸⁹⁺⁻⁼⁽⁾ⁿⁱ";
    private static final String SUB_FROM = "0123456789+-=()aeoxhklmnpst";
    private static final String SUB_TO = "₀₁₂₃₄₅₆₇₈₉₊₋₌₍₎ₐₑₒₓₕₖₗₘₙₚₛₜ";

    static {
        String[] pairs = {
                "alpha", "α", "beta", "β", "gamma", "γ", "delta", "δ", "epsilon", "ε", "varepsilon", "ε",
                "zeta", "ζ", "eta", "η", "theta", "θ", "vartheta", "ϑ", "iota", "ι", "kappa", "κ",
                "lambda", "λ", "mu", "μ", "nu", "ν", "xi", "ξ", "pi", "π", "rho", "ρ", "sigma", "σ",
                "tau", "τ", "upsilon", "υ", "phi", "φ", "varphi", "φ", "chi", "χ", "psi", "ψ", "omega", "ω",
                "Gamma", "Γ", "Delta", "Δ", "Theta", "Θ", "Lambda", "Λ", "Xi", "Ξ", "Pi", "Π", "Sigma", "Σ",
                "Phi", "Φ", "Psi", "Ψ", "Omega", "Ω",
                "times", "×", "div", "÷", "cdot", "·", "pm", "±", "mp", "∓", "leq", "≤", "le", "≤",
                "geq", "≥", "ge", "≥", "neq", "≠", "ne", "≠", "approx", "≈", "equiv", "≡", "sim", "∼",
                "propto", "∝", "infty", "∞", "to", "→", "rightarrow", "→", "leftarrow", "←",
                "Rightarrow", "⇒", "Leftarrow", "⇐", "leftrightarrow", "↔", "Leftrightarrow", "⇔",
                "uparrow", "↑", "downarrow", "↓", "sum", "∑", "prod", "∏", "int", "∫", "oint", "∮",
                "partial", "∂", "nabla", "∇", "angle", "∠", "triangle", "△", "perp", "⊥", "parallel", "∥",
                "circ", "°", "degree", "°", "in", "∈", "notin", "∉", "cup", "∪", "cap", "∩",
                "subset", "⊂", "subseteq", "⊆", "supset", "⊃", "supseteq", "⊇", "emptyset", "∅",
                "varnothing", "∅", "forall", "∀", "exists", "∃", "because", "∵", "therefore", "∴",
                "cdots", "⋯", "ldots", "…", "dots", "…", "vdots", "⋮", "prime", "′", "hbar", "ℏ",
                "odot", "⊙", "otimes", "⊗", "oplus", "⊕", "star", "⋆", "ast", "∗", "neg", "¬",
                "land", "∧", "lor", "∨", "wedge", "∧", "vee", "∨", "cong", "≅", "simeq", "≃",
                "ll", "≪", "gg", "≫", "mid", "|", "backslash", "\\", "%", "%", "$", "$", "&", "&",
                "#", "#", "_", "_", "{", "{", "}", "}", ",", " ", ";", " ", ":", " ", "!", "", " ", " ",
                "quad", "  ", "qquad", "    ", "left", "", "right", "", "displaystyle", "", "textstyle", "",
                "limits", "", "nolimits", "", "lim", "lim", "sin", "sin", "cos", "cos", "tan", "tan",
                "cot", "cot", "sec", "sec", "csc", "csc", "log", "log", "ln", "ln", "lg", "lg", "exp", "exp",
                "max", "max", "min", "min", "langle", "⟨", "rangle", "⟩", "lfloor", "⌊", "rfloor", "⌋",
                "lceil", "⌈", "rceil", "⌉", "vert", "|", "Vert", "‖", "lvert", "|", "rvert", "|",
                "big", "", "Big", "", "bigg", "", "Bigg", "", "bigl", "", "bigr", "", "Bigl", "", "Bigr", "",
        };
        for (int i = 0; i < pairs.length; i += 2) {
            SYMBOLS.put(pairs[i], pairs[i + 1]);
        }
    }

    private final List<String> lines;

    private TeXFormula(List<String> lines) {
        this.lines = lines;
    }

    /** Parses as much of the formula as it can; never fails. */
    public static TeXFormula getPartialTeXFormula(String formula) {
        // JLaTeXMath parses the source into boxes and typesets it as real math. This only rewrites
        // the text: commands it does not know are kept as their bare names, and each double
        // backslash starts a separate line of plain text.
        String source = stripDelimiters(formula == null ? "" : formula.trim());
        List<String> lines = new ArrayList<>();
        for (String line : source.split("\\\\\\\\")) {
            String text = convert(line).replaceAll("\\s+", " ").trim();
            if (!text.isEmpty() || lines.isEmpty()) {
                lines.add(text);
            }
        }
        return new TeXFormula(lines);
    }

    private static String stripDelimiters(String s) {
        String[][] delimiters = {{"$$", "$$"}, {"\\[", "\\]"}, {"\\(", "\\)"}, {"$", "$"}};
        for (String[] d : delimiters) {
            if (s.length() >= d[0].length() + d[1].length() && s.startsWith(d[0]) && s.endsWith(d[1])) {
                return s.substring(d[0].length(), s.length() - d[1].length());
            }
        }
        return s;
    }

    /** Index just past the group starting at i: a {...} block, a \command or one character. */
    private static int groupEnd(String s, int i) {
        if (i >= s.length()) {
            return i;
        }
        char c = s.charAt(i);
        if (c == '{') {
            int depth = 0;
            for (int j = i; j < s.length(); j++) {
                if (s.charAt(j) == '{') {
                    depth++;
                } else if (s.charAt(j) == '}' && --depth == 0) {
                    return j + 1;
                }
            }
            return s.length();
        }
        if (c == '\\') {
            int j = i + 1;
            while (j < s.length() && Character.isLetter(s.charAt(j))) {
                j++;
            }
            return j == i + 1 ? Math.min(s.length(), j + 1) : j;
        }
        return i + 1;
    }

    private static String groupText(String s, int start, int end) {
        String g = s.substring(start, end);
        if (g.startsWith("{") && g.endsWith("}") && g.length() >= 2) {
            g = g.substring(1, g.length() - 1);
        }
        return convert(g);
    }

    private static int skipSpaces(String s, int i) {
        while (i < s.length() && s.charAt(i) == ' ') {
            i++;
        }
        return i;
    }

    private static String wrap(String text) {
        return text.length() <= 1 || text.matches("[\\w.]+") ? text : "(" + text + ")";
    }

    private static String script(String text, String from, String to, String mark) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            int k = from.indexOf(c);
            if (k < 0) {
                return mark + wrap(text);
            }
            out.append(to.charAt(k));
        }
        return out.toString();
    }

    private static String convert(String s) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '\\') {
                int end = groupEnd(s, i);
                String name = s.substring(i + 1, end);
                i = end;
                if (name.equals("frac") || name.equals("dfrac") || name.equals("tfrac")) {
                    int a = skipSpaces(s, i);
                    int aEnd = groupEnd(s, a);
                    int b = skipSpaces(s, aEnd);
                    int bEnd = groupEnd(s, b);
                    out.append(wrap(groupText(s, a, aEnd))).append('/').append(wrap(groupText(s, b, bEnd)));
                    i = bEnd;
                } else if (name.equals("sqrt")) {
                    String degree = "";
                    int a = skipSpaces(s, i);
                    if (a < s.length() && s.charAt(a) == '[') {
                        int close = s.indexOf(']', a);
                        if (close > a) {
                            degree = script(convert(s.substring(a + 1, close)), SUPER_FROM, SUPER_TO, "");
                            a = skipSpaces(s, close + 1);
                        }
                    }
                    int aEnd = groupEnd(s, a);
                    out.append(degree).append('√').append(wrap(groupText(s, a, aEnd)));
                    i = aEnd;
                } else if (name.equals("vec") || name.equals("overrightarrow") || name.equals("overline")
                        || name.equals("bar") || name.equals("hat") || name.equals("dot")) {
                    int a = skipSpaces(s, i);
                    int aEnd = groupEnd(s, a);
                    String mark = name.equals("overline") || name.equals("bar") ? "\u0305"
                            : name.equals("hat") ? "\u0302" : name.equals("dot") ? "\u0307" : "\u20D7";
                    String inner = groupText(s, a, aEnd);
                    StringBuilder marked = new StringBuilder();
                    for (char ch : inner.toCharArray()) {
                        marked.append(ch).append(mark);
                    }
                    out.append(marked);
                    i = aEnd;
                } else if (name.equals("text") || name.equals("mathrm") || name.equals("mathbf") || name.equals("mathit")
                        || name.equals("textbf") || name.equals("rm") || name.equals("operatorname") || name.equals("mbox")
                        || name.equals("boldsymbol") || name.equals("mathbb") || name.equals("mathcal")) {
                    int a = skipSpaces(s, i);
                    if (a < s.length() && s.charAt(a) == '{') {
                        int aEnd = groupEnd(s, a);
                        out.append(name.startsWith("text") || name.equals("mbox") ? s.substring(a + 1, aEnd - 1) : groupText(s, a, aEnd));
                        i = aEnd;
                    }
                } else if (name.equals("begin") || name.equals("end")) {
                    int a = skipSpaces(s, i);
                    i = groupEnd(s, a);
                    out.append(' ');
                } else if (SYMBOLS.containsKey(name)) {
                    out.append(SYMBOLS.get(name));
                } else {
                    out.append(name);
                }
            } else if (c == '^' || c == '_') {
                int a = skipSpaces(s, i + 1);
                int aEnd = groupEnd(s, a);
                String inner = groupText(s, a, aEnd);
                out.append(c == '^' ? script(inner, SUPER_FROM, SUPER_TO, "^") : script(inner, SUB_FROM, SUB_TO, "_"));
                i = aEnd;
            } else if (c == '{' || c == '}') {
                i++;
            } else if (c == '&') {
                out.append(' ');
                i++;
            } else if (c == '~') {
                out.append(' ');
                i++;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    /** Lays the formula out; setSize gives the text size in sp. */
    public class TeXIconBuilder {
        private float size = 16;
        private float interLineSpacing;

        /**
         * The style is ignored here. In JLaTeXMath it selects display, text, script or
         * script-script style, which changes the size and placement of operators and scripts.
         */
        public TeXIconBuilder setStyle(int style) {
            return this;
        }

        public TeXIconBuilder setSize(float size) {
            this.size = size;
            return this;
        }

        /** The plain renderer lays each line out at its natural width. */
        public TeXIconBuilder setWidth(int unit, float width, int align) {
            // The alignment is ignored as well, and no line is ever broken. JLaTeXMath breaks long
            // formulas to fit this width and aligns them.
            return this;
        }

        public TeXIconBuilder setIsMaxWidth(boolean isMaxWidth) {
            // This has no effect here. In JLaTeXMath it makes the width a limit, so a narrower
            // formula keeps its own width.
            return this;
        }

        /** @param spacing the space between lines, in sp */
        public TeXIconBuilder setInterLineSpacing(int unit, float spacing) {
            // The unit is ignored and the value is always taken as sp. JLaTeXMath converts it by
            // the unit given, such as points or em.
            interLineSpacing = spacing;
            return this;
        }

        public TeXIcon build() {
            float density = AjLatexMath.getDensity();
            return new TeXIcon(lines, size * density, interLineSpacing * density);
        }
    }
}
