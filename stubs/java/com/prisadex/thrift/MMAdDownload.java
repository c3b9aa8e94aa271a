// Stand-in for the Prisadex SDK's Thrift struct (com.prisadex.thrift): one ad of the ad server's list,
// struct MMAdDownload { 1: string name, 2: string url }, written by hand for libthrift's binary protocol.
package com.prisadex.thrift;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class MMAdDownload implements TBase<MMAdDownload, MMAdDownload._Fields> {
	public enum _Fields implements TFieldIdEnum {
		NAME((short) 1, "name"), URL((short) 2, "url");

		private final short id;
		private final String fieldName;

		_Fields(short id, String fieldName) {
			this.id = id;
			this.fieldName = fieldName;
		}

		public short getThriftFieldId() {
			return id;
		}

		public String getFieldName() {
			return fieldName;
		}
	}

	private String name;
	private String url;

	public MMAdDownload() {
	}

	public MMAdDownload(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public _Fields fieldForId(int fieldId) {
		return fieldId == 1 ? _Fields.NAME : fieldId == 2 ? _Fields.URL : null;
	}

	public boolean isSet(_Fields field) {
		return getFieldValue(field) != null;
	}

	public Object getFieldValue(_Fields field) {
		return field == _Fields.NAME ? name : url;
	}

	public void setFieldValue(_Fields field, Object value) {
		if (field == _Fields.NAME) {
			name = (String) value;
		} else {
			url = (String) value;
		}
	}

	public MMAdDownload deepCopy() {
		return new MMAdDownload(name, url);
	}

	public void clear() {
		name = null;
		url = null;
	}

	public int compareTo(MMAdDownload other) {
		return (String.valueOf(name) + '\n' + url).compareTo(String.valueOf(other.name) + '\n' + other.url);
	}

	public void read(TProtocol in) throws TException {
		in.readStructBegin();
		for (TField field = in.readFieldBegin(); field.type != TType.STOP; field = in.readFieldBegin()) {
			if (field.type == TType.STRING && (field.id == 1 || field.id == 2)) {
				setFieldValue(fieldForId(field.id), in.readString());
			} else {
				TProtocolUtil.skip(in, field.type);
			}
			in.readFieldEnd();
		}
		in.readStructEnd();
	}

	public void write(TProtocol out) throws TException {
		out.writeStructBegin(new TStruct("MMAdDownload"));
		for (_Fields field : _Fields.values()) {
			if (isSet(field)) {
				out.writeFieldBegin(new TField(field.getFieldName(), TType.STRING, field.getThriftFieldId()));
				out.writeString((String) getFieldValue(field));
				out.writeFieldEnd();
			}
		}
		out.writeFieldStop();
		out.writeStructEnd();
	}
}
