#!/bin/sh
# Signs a pack payload (pack-schema JSON, see PackCodec.parseValidated) into the envelope that
# PackCodec.verify reads: {"payload": base64(payload bytes), "signature": base64(SHA256withRSA of
# those bytes)}, with the private half of src/main/assets/packs-public.der (stubs/keys/, never in the app).
# Usage: sh stubs/sign-pack.sh stubs/packs/example-pack.payload.json src/main/assets/example-pack.json
#        sh stubs/sign-pack.sh stubs/packs/leopard-reference.payload.json stubs/vendor/leopard-reference.json
set -e
key="$(dirname "$0")/keys/packs-private.pem"
payload=$(base64 -w0 "$1")
signature=$(openssl dgst -sha256 -sign "$key" "$1" | base64 -w0)
printf '{"payload":"%s","signature":"%s"}\n' "$payload" "$signature" > "$2"
