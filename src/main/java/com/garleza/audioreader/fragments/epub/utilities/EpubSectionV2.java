/*
 * A section whose text is taken from its HTML bytes by the shared AbstractSection helper, decoded
 * with the given encoding.
 */
package com.garleza.audioreader.fragments.epub.utilities;

import com.garleza.audioreader.fragments.common.objects.AbstractSection;

public class EpubSectionV2 extends AbstractSection{

	public EpubSectionV2(byte[] datas, int id) {
		super(datas);
	}

	@Override
	public String getContent(byte[] datas, String encoding) {
		return AbstractSection.getContentFromHTML(datas, encoding);
	}
}
