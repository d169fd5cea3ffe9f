package adobe.abc.authoring.livePreviewClasses;

/**
 * Stands in for the compiled stopper of fl.controls.progressBarClasses.IndeterminateBar, whose
 * source is not in the project: a minimal valid ABC block, one script whose init method returns.
 */
public abstract class StopIndeterminateBar {

	// ABC 46.16: empty constant pool, one method, no metadata or classes, one script, one body.
	public static final byte[] ABC_BYTES = {
			0x10, 0x00, 0x2e, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x01, 0x00, 0x00, 0x00, 0x00,
			0x00,
			0x00,
			0x01, 0x00, 0x00,
			0x01, 0x00, 0x01, 0x01, 0x00, 0x01, 0x03, (byte) 0xd0, 0x30, 0x47, 0x00, 0x00
	};
}
