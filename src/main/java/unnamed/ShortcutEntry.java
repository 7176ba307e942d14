package unnamed;

import com.google.googlenav.GoogleNav;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class ShortcutEntry extends Attribute {
  public final GeoPoint location;
  private String name;
  public int type;
  private final String note;
  private final String extra;
  private final String phoneNumber;
  private final String[] aliases;
  private static final String[] keypadLetters = {"abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};

  public final void setText(String name) {
    this.name = name;
  }

  public ShortcutEntry(GeoPoint loc, String name, String alias1, String alias2, String phone, int type, String note, String extra) {
    boolean alias1_empty;
    boolean alias2_empty;
    int n;
    this.location = loc;
    this.name = ShortcutEntry.nullToEmpty(name);
    this.type = type;
    this.note = note;
    this.extra = ShortcutEntry.nullToEmpty(extra);
    alias1_empty = alias1 == null || alias1.length() == 0;
    alias2_empty = alias2 == null || alias2.length() == 0;
    n = 0;
    if (!alias1_empty)
      n = 0 + 1;
    if (!alias2_empty)
      ++n;
    this.aliases = new String[n];
    n = 0;
    if (!alias1_empty) {
      this.aliases[n++] = alias1;
    }
    if (!alias2_empty) {
      this.aliases[n] = alias2;
    }
    this.phoneNumber = ShortcutEntry.nullToEmpty(phone);
    this.text = getText();
  }

  public final String formatWithIndex(int index) {
    String ret;
    StringBuffer recBuf;
    index = GoogleNav.hasFixedHotkeyIndex() ? '2' : '1' + index;
    String name = getText();
    if (type == 6) {
      name = ("\001S" + (char)index) + ". " + name;
    }
    String key = type != 6 ? Widget.getLocalizedString(44) : Widget.getLocalizedString(56);
    key = key.replace('?', (char)index);
    recBuf = new StringBuffer();
    ShortcutEntry.appendField(recBuf, "" + '\u0011' + '\u0010' + this.getDisplayText() + "B", name);
    ShortcutEntry.appendField(recBuf, "\u0011\u000fL", key);
    ret = recBuf.toString();
    return ret;
  }

  public final String getText() {
    if (name.length() > 0) {
      return name;
    }
    return joinAliases();
  }

  public final String encodeRecord(int index) {
    String phoneTel;
    String locRecord;
    StringBuffer rec;
    rec = new StringBuffer();
    rec.append(Widget.getLocalizedString(2));
    rec.append('\u001d');
    ShortcutEntry.appendField(rec, "\u0011\r" + this.getDisplayText() + "L", this.name);
    index = 0;
    while (index < this.aliases.length) {
      ShortcutEntry.appendField(rec, "\u0011\fL", this.aliases[index]);
      ++index;
    }
    phoneTel = "\u0011\u0004A" + Widget.getLocalizedString(13) + " " + this.phoneNumber + '\u0003' + "tel:";
    String phone = this.phoneNumber;
    StringBuffer tel = new StringBuffer();
    int i = 0;
    // Letters in the phone number are mapped to their keypad digits.
    while (i < phone.length()) {
      char c = phone.charAt(i);
      if (Character.isDigit(c)) {
        tel.append(c);
      } else {
        c = Character.toLowerCase(c);
        for (int j = 0; j < keypadLetters.length; ++j) {
          if (keypadLetters[j].indexOf(c) == -1) {
            continue;
          }
          tel.append((char)('2' + j));
          break;
        }
      }
      ++i;
    }
    ShortcutEntry.appendField(rec, phoneTel, tel.toString());
    String name = this.joinAliases();
    rec.append('\u0011');
    rec.append('\u0004');
    rec.append('A');
    rec.append(Widget.getLocalizedString(31));
    rec.append('\u0003');
    rec.append("dirto:");
    rec.append("".equals(name) ? this.location.toString() : name);
    rec.append('\u0002');
    rec.append('\u0011');
    rec.append('\u0004');
    rec.append('A');
    rec.append(Widget.getLocalizedString(30));
    rec.append('\u0003');
    rec.append("dirfrom:");
    rec.append("".equals(name) ? this.location.toString() : name);
    rec.append('\u0002');
    rec.append('A');
    rec.append(this.getCaption());
    rec.append('\u0003');
    rec.append("hotkey:");
    rec.append(this.getText());
    rec.append('\u0002');
    ShortcutEntry.appendField(rec, "", this.note);
    rec.append('\u001d');
    if (this.extra.length() > 0) {
      rec.append(Widget.getLocalizedString(28));
      rec.append('\u001d');
      rec.append(this.extra);
      rec.append('\u001d');
    }
    locRecord = rec.toString();
    return locRecord;
  }

  public final String joinAliases() {
    StringBuffer res;
    int n;
    res = new StringBuffer();
    for (n = 0; n < this.aliases.length; ++n) {
      res.append(this.aliases[n]);
      if (n >= this.aliases.length - 1 || this.aliases[n + 1].length() <= 0 || res.length() <= 0) continue;
      res.append(", ");
    }
    String aux1 = res.toString();
    return aux1;
  }

  private static void appendField(StringBuffer buf, String prefix, String data) {
    if (data.length() > 0) {
      buf.append(prefix);
      buf.append(data);
      if (data.charAt(data.length() - 1) != '\u0002') {
        buf.append('\u0002');
      }
    }
  }

  public final void writeTo(DataOutput out) throws IOException {
    String string2;
    String string;
    String text = this.name == null ? "" : this.name;
    out.writeUTF(text);
    GeoPoint.write(this.location, out);
    string = this.aliases.length > 0 ? this.aliases[0] : "";
    out.writeUTF(string);
    string2 = this.aliases.length > 1 ? this.aliases[1] : "";
    out.writeUTF(string2);
    out.writeUTF(this.phoneNumber);
    out.writeByte(this.type);
    out.writeUTF(this.extra);
    out.writeUTF(this.note);
  }

  private static String nullToEmpty(String s) {
    if (s == null) {
      return "";
    }
    return s;
  }

  public final boolean hasValue() {
    if (this.type == 6) {
      boolean bl = true;
      return bl;
    }
    boolean bl = false;
    return bl;
  }

  public static ShortcutEntry readFrom(DataInput in) throws IOException {
    String name = in.readUTF();
    GeoPoint loc = GeoPoint.read(in);
    String alias1 = in.readUTF();
    String alias2 = in.readUTF();
    String phone = in.readUTF();
    byte type = in.readByte();
    String extra = in.readUTF();
    String note = in.readUTF();
    ShortcutEntry ret = new ShortcutEntry(loc, name, alias1, alias2, phone, type, note, extra);
    return ret;
  }
}
