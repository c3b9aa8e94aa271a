// Stand-in for the Prisadex SDK's Thrift struct (com.prisadex.thrift): the ad server's answer,
// struct MMSlotZeroResponse { 1: list<MMAdDownload> adDownloads }, written by hand for libthrift's binary protocol.
package com.prisadex.thrift;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MMSlotZeroResponse implements TBase<MMSlotZeroResponse, MMSlotZeroResponse._Fields> {
	public enum _Fields implements TFieldIdEnum {
		AD_DOWNLOADS;

		public short getThriftFieldId() {
			return 1;
		}

		public String getFieldName() {
			return "adDownloads";
		}
	}

	private List<MMAdDownload> adDownloads;

	public int getAdDownloadsSize() {
		return adDownloads == null ? 0 : adDownloads.size();
	}

	public Iterator<MMAdDownload> getAdDownloadsIterator() {
		return adDownloads == null ? new ArrayList<MMAdDownload>().iterator() : adDownloads.iterator();
	}

	public void addToAdDownloads(MMAdDownload download) {
		if (adDownloads == null) {
			adDownloads = new ArrayList<MMAdDownload>();
		}
		adDownloads.add(download);
	}

	public _Fields fieldForId(int fieldId) {
		return fieldId == 1 ? _Fields.AD_DOWNLOADS : null;
	}

	public boolean isSet(_Fields field) {
		return adDownloads != null;
	}

	public Object getFieldValue(_Fields field) {
		return adDownloads;
	}

	@SuppressWarnings("unchecked")
	public void setFieldValue(_Fields field, Object value) {
		adDownloads = (List<MMAdDownload>) value;
	}

	public MMSlotZeroResponse deepCopy() {
		MMSlotZeroResponse copy = new MMSlotZeroResponse();
		for (Iterator<MMAdDownload> i = getAdDownloadsIterator(); i.hasNext();) {
			copy.addToAdDownloads(i.next().deepCopy());
		}
		return copy;
	}

	public void clear() {
		adDownloads = null;
	}

	public int compareTo(MMSlotZeroResponse other) {
		return Integer.compare(getAdDownloadsSize(), other.getAdDownloadsSize());
	}

	public void read(TProtocol in) throws TException {
		in.readStructBegin();
		for (TField field = in.readFieldBegin(); field.type != TType.STOP; field = in.readFieldBegin()) {
			if (field.id == 1 && field.type == TType.LIST) {
				TList list = in.readListBegin();
				adDownloads = new ArrayList<MMAdDownload>(list.size);
				for (int i = 0; i < list.size; i++) {
					MMAdDownload download = new MMAdDownload();
					download.read(in);
					adDownloads.add(download);
				}
				in.readListEnd();
			} else {
				TProtocolUtil.skip(in, field.type);
			}
			in.readFieldEnd();
		}
		in.readStructEnd();
	}

	public void write(TProtocol out) throws TException {
		out.writeStructBegin(new TStruct("MMSlotZeroResponse"));
		if (adDownloads != null) {
			out.writeFieldBegin(new TField("adDownloads", TType.LIST, (short) 1));
			out.writeListBegin(new TList(TType.STRUCT, adDownloads.size()));
			for (MMAdDownload download : adDownloads) {
				download.write(out);
			}
			out.writeListEnd();
			out.writeFieldEnd();
		}
		out.writeFieldStop();
		out.writeStructEnd();
	}
}
