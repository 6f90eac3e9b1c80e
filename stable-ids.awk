# Turns R.java into aapt2 stable ids: "pkg:type/name = 0xID", styleables left out.
/static final class/ { t = $5 }
t != "styleable" && /static final int [a-zA-Z_0-9]+ = [0-9]+;/ {
  v = $NF; sub(";", "", v)
  printf "%s:%s/%s = 0x%08x\n", pkg, t, $5, v
}
