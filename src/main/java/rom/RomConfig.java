package rom;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class RomConfig {
	public final static int DEFAULT_FLAG;

	static {
		// DEFAULT_FLAG is a blank final, so this block must assign it exactly once.
		DEFAULT_FLAG = 0;
		// the decoded string is not used
		new String(Base64.decode("Y29tLm5lYXJtZS5zdGF0aXN0aWNzLnJvbQ==", 0), StandardCharsets.UTF_8);
	}
}
